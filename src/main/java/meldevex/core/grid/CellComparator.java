/*
 * Orders cells row by row: first by row index, then by column index. Sorting with it gives
 * top-to-bottom, left-to-right order.
 */
package meldevex.core.grid;

import java.util.Comparator;

/**
 * 使单元格有序化
 */
class CellComparator implements Comparator {

    final ResultBuilder owner;

    CellComparator(ResultBuilder owner) {
        this.owner = owner;
    }

    public int compareCells(Cell cell1, Cell cell2) {
        // The index difference serves as the sign. For example, (2,5) against (2,3) gives a row
        // difference of 0, then a column difference of 2, so the first cell sorts after the
        // second.
        int rowDiff = cell1.getRowIndex() - cell2.getRowIndex();
        return (rowDiff != 0) ? rowDiff : (cell1.getColIndex() - cell2.getColIndex());
    }

    @Override
    public int compare(Object cell1, Object cell2) {
        return compareCells((Cell) cell1, (Cell) cell2);
    }
}
