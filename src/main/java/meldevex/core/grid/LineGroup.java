/*
 * Gathers the result tree nodes that start on one row or column line of the sheet. The first node
 * added becomes head, and later ones become its children. hasData decides whether the group
 * renders as a list. canRemove walks the head's tree, checking the option property on each node's
 * axes.
 */
package meldevex.core.grid;

import meldevex.common.StrKit;

/**
 * 列表集合组：对象类型的行集合或列集合
 */
class LineGroup {

    final ResultBuilder owner;

    GridNode line;

    TreeNode head;  // 头部链接的单元格

    public LineGroup(ResultBuilder owner, GridNode line) {
        this.owner = owner;
        this.line = line;
    }

    public void addHead(TreeNode node) {
        if(head == null)
            head = node;
        else
            head.addChild(node);
    }

    public boolean isRow() {
        return line instanceof RowNode;
    }

    /**
     * 该行/列组件是展开成多个行/列还是保持单行/列？
     * @return true: 展开成多行/列
     */
    public boolean hasData() {
        // head must already be set. A merged edge, or a head that has a neighbour across the line
        // and expanded into more than one node, makes the group a list.
        if(owner.isMergedEdge(head.cell, isRow())) {     // 合并单元格边缘的值
            return true;
        }
        if(head.cell.getNeighbor(isRow() ? 1 : 0) != null && head.expanded.size() > 1) { // 展开成多节点
            return true;
        }
        return false;
    }

    /**
     * 能否去除本组的数据？
     * @return 是返回true，不能返回false
     */
    public boolean canRemove() {
        return allBlank(head);
    }

    private boolean allBlank(TreeNode node) {

        GridNode[] axes = owner.sheet.getCellAxes(node.cell);
        if(!StrKit.isBlank(axes[0].getPropStr(GridNode.OPTION_PROP)) || !StrKit.notBlank(axes[1].getPropStr(GridNode.OPTION_PROP)))
            return false;

        if(node.children != null)
            for(TreeNode child : node.children) {
                if(!allBlank(child))
                    return false;
            }
        return true;
    }
}
