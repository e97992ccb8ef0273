/*
 * Callback that SheetGrid.init passes to Grid.forEachCell to index the sheet: each non-null cell
 * is stored under its Excel id with its row and column nodes, and merged cells get their span
 * recorded.
 */
package meldevex.core.grid;

import meldevex.common.grid.ExcelId;
import meldevex.common.grid.ForEachCell;
import meldevex.common.grid.ICell;

class CellVisitor implements ForEachCell {

    final SheetGrid owner;

    CellVisitor(SheetGrid owner) {
        this.owner = owner;
    }


    public boolean visit(Cell cell, int i, int j) {
        if (cell != null) {
            owner.cellsByName.put(ExcelId.toExcelId(cell), cell);
            // Fixed order: index 0 is the row node and index 1 the column node, which SheetGrid
            // and RangeTable rely on.
            owner.cellAxes.put(cell, new GridNode[] {
                    owner.sheet.getRowAt(cell.getRowIndex()),
                    owner.sheet.getColumnAt(cell.getColIndex()) });
            if (owner.isMerged(cell)) {
                owner.markSpanned(cell);
            }
        }
        return true;
    }

    @Override
    public boolean handle(ICell cell, int i, int j) {
        return visit((Cell)cell, i, j);
    }
}
