/*
 * A node of the result trees that ResultBuilder builds, one per cell and direction. Children are
 * added while linking. expand later fills expanded with one node per replicated instance of the
 * cell, narrowed to the parent's instance when a shared link exists, and recursively expands
 * copies of the children under each instance.
 */
package meldevex.core.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元格节点
 */
class TreeNode {

    final ResultBuilder owner;
    Cell cell;
    private TreeNode parent;

    List<TreeNode> children;    // 子节点列表

    List<TreeNode> expanded;    // 合并单元格展开的节点列表(逻辑节点)

    public TreeNode(ResultBuilder owner, Cell cell) {
        this.owner = owner;
        this.cell = cell;
    }

    public void addChild(TreeNode node) {
        if(children == null)
            children = new ArrayList<>();
        children.add(node);
    }

    public Cell getCell() {
        return cell;
    }

    /**
     * 把节点展开成多个逻辑节点
     *
     * @param listSide  展开方向
     */
    public void expand(int listSide) {

        Cell ancestor = null;
        if(parent != null) {
            // The common link of the parent's key cell and this node's key cell picks the parent's
            // owner along that link as the ancestor that narrows findCellsFrom. With no parent or
            // no common link, the ancestor stays null.
            Cell comLink = owner.sheet.commonLink((Cell) parent.cell.getKeyCell(), (Cell) cell.getKeyCell(), listSide);
            if (comLink != null)
                ancestor = owner.sheet.findOwnerAlong(parent.cell, comLink, listSide);
        }
        List<Cell> cellList = owner.sheet.findCellsFrom(cell.getName(), ancestor);  // 展开合并单元格列表

        expanded = new ArrayList<>(cellList.size());
        for(Cell cell : cellList) {
            TreeNode expandNode = new TreeNode(owner, cell);
            expandNode.parent = parent;
            // 复制子节点并展开
            if(children != null) {
                expandNode.children = new ArrayList<>();
                for(TreeNode node : children) {
                    TreeNode child = new TreeNode(owner, node.cell);
                    child.parent = expandNode;
                    // Each copied child shares the original grandchildren list, which its own
                    // expand then copies per instance.
                    child.children = node.children;
                    expandNode.children.add(child);
                    child.expand(listSide);
                }
            }
            expanded.add(expandNode);
        }
    }
}
