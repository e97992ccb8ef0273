/*
 * A replication visitor that grows a grid when a template cell expands into several copies. For a
 * parent, visitAll clones the template's row or column axes once per extra child, inserts the
 * clones into the grid and their groups, and raises the span counts of merged neighbours.
 * visitItem then places each replica at its template position shifted by level times the axis
 * count, and groups recurse into their children. visitItem reads the lines array that visitAll
 * sets, so visitAll must run first.
 */
package meldevex.core.grid;

import meldevex.common.Empty;
import meldevex.core.replication.ReplicaGroup;
import meldevex.core.replication.ReplicaItem;
import meldevex.core.replication.ReplicaVisitor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 逻辑矩阵行/列扩增填充器
 * <p>当产生多行或多列的逻辑矩阵时，把矩阵中的单元格实例填充到逻辑矩阵中相应位置上
 */
public class GridFiller implements ReplicaVisitor {

    private Grid sheet;

    private LinkedList<Cell> cells;
    private GridNode[] lines;

    public GridFiller(Grid sheet, LinkedList<Cell> cells) {
        this.sheet = sheet;
        this.cells = cells;
    }

    @Override
    public void visitAll(ReplicaItem parent, List<Object> children, int direction) {

        Cell startEdge;
        if(parent instanceof ReplicaGroup) {
            startEdge = (Cell)((ReplicaGroup)parent).getTemplate();
        } else {
            startEdge = (Cell)parent;
        }

        // lines are the axes the start cell covers. positions holds each axis's current index in
        // its group and is advanced as clones are inserted.
        lines = sheet.getEvaluator().axesOf(startEdge);
        int[] positions = new int[lines.length];    // 复制行/列出现位置
        for(int i=0; i<lines.length; i++) {
            positions[i] = lines[i].getGroup().indexOf(lines[i]);
        }

        // New lines go directly after the template's last axis.
        int index = lines[lines.length - 1].getIndex() + 1; // 要插入或复制的行/列位置

        // One full set of axes is added per extra child. For example, 2 axes and 4 children give
        // 2*3=6 new lines.
        int count = (lines.length * (children.size() - 1)); // 插入行/列总数，或要增加复制的行/列数

        // Direction 1 inserts rows; any other value inserts columns.
        if(direction == 1) {
            sheet.insertRowsSpanning(index, count, startEdge.getColIndex());
            // i cycles through the template axes, so with 2 axes the 6 new lines copy axes
            // 0,1,0,1,0,1.
            int i = 0;  // 行位置索引
            for(int j=index; j<index+count; j++) {
                copyLine(j, i, positions, true);
                if(++i >= lines.length)
                    i = 0;
            }
        } else {
            sheet.insertColumnsSpanning(index, count, startEdge.getRowIndex());
            int i = 0;
            for(int j=index; j<index+count; j++) {
                copyLine(j, i, positions, false);
                if(++i >= lines.length)
                    i = 0;
            }
        }

        // Flagged axes are counted. Each extra child adds that many to the span of every merged
        // cell met while walking neighbours in the replication direction. For example, 1 flagged
        // axis and 4 children add 3.
        int spanCount = 0; // 相关联的合并单元格数
        for(GridNode node : lines) {
            if(node.isFlag())
                spanCount++;
        }
        if(spanCount > 0) {
            spanCount *= (children.size() - 1);
            // 如果有父列表集合中有合并单元格，则需要把合并单元格的数量扩大
            Cell cell = startEdge.getNeighbor(direction);
            while(cell != null) {
                if(cell.getConfig().getSpan() > 1) {
                    HashMap<Cell, Integer> spanCounts = sheet.getEvaluator().getSpanCounts();
                    // The neighbour must already have an entry in spanCounts, because the stored
                    // value is unboxed before the addition.
                    spanCounts.put(cell, spanCounts.get(cell)+spanCount);
                }
                cell = cell.getNeighbor(direction);
            }
        }
    }


    /**
     * 复制行或列并插入Sheet中
     * @param index 插入行/列位置
     * @param i     复制行位置索引
     */
    private void copyLine(int index, int i, int[] positions, boolean isRow) {
        // Clones template axis i and inserts the clone just after the previous copy of that axis
        // in its group. It then stores the clone at grid index index as a row or a column.
        GridNode node = (GridNode) lines[i].clone();
        node.getGroup().add(++positions[i], node);    // 插入位置顺延：+1

        if(isRow)
            sheet.setRow(index, (RowNode)node);
        else
            sheet.setColumn(index, (ColumnDef)node);
    }

    @Override
    public void visitItem(ReplicaItem parent, ReplicaItem item, int direction, int level) {
        // The offset is level times the axis count. For example, level 2 with 3 axes shifts the
        // replica by 6 lines.
        fillCell(item, direction, level * lines.length);
    }

    private void fillCell(ReplicaItem item, int direction, int offset) {
        if(item instanceof ReplicaGroup) {
            fillGroup((ReplicaGroup)item, direction, offset);
        } else {
            placeCell((Cell)item, direction, offset);
        }
    }

    @SuppressWarnings("unchecked")
    private void fillGroup(ReplicaGroup group, int direction, int offset) {
        Cell cell = (Cell)group.getTemplate();
        // A group template with no own value takes the group's children as its own.
        if(cell.getValue() == Empty.NULL)
            cell.setChildren(group.getChildren());

        Integer spans = cell.getConfig().getSpan();
        // Merged templates record their span in spanCounts, which is where visitAll adds its
        // increments.
        if(spans > 1)
            sheet.getEvaluator().getSpanCounts().put(cell, spans);

        placeCell(cell, direction, offset);
        // 填充子列表集合中的实例
        for(ReplicaItem child : group.getChildren())
            fillCell(child, direction, offset);
    }

    private void placeCell(Cell cell, int direction, int offset) {
        cells.add(cell);
        // Rows look up neighbour 0 and columns neighbour 1. A valueless neighbour records this
        // cell among its links.
        Cell neighbor = cell.getNeighbor((direction == 1) ? 0 : 1);
        if(neighbor != null && neighbor.getValue() == Empty.NULL)
            neighbor.getLinks().add(cell);


        // 填充，填充位置 = 行位置 + 单元格所属逻辑行位置
        if(direction == 1) {
            sheet.setCell(cell.getRowIndex() + offset, cell.getColIndex(), cell);
        } else {
            sheet.setCell(cell.getRowIndex(), cell.getColIndex() + offset, cell);
        }
    }
}
