/*
 * Per-cell callback for PivotBuilder's grid: it skips null cells and any cell in the first
 * rowDepth rows or colDepth columns, then reads a body cell's data as a Double.
 */
package meldevex.agrid;

import meldevex.common.grid.Cell;
import meldevex.common.grid.ForEachCell;
import meldevex.common.grid.ICell;

class CellVisitor implements ForEachCell {

	final PivotBuilder owner;

	CellVisitor(PivotBuilder owner) {
		this.owner = owner;
	}

	public boolean visitCell(Cell cell, int row, int col) {
		if (cell == null) {
			return true;
		}
		if (row < owner.rowDepth) {
			return true;
		}
		if (col < owner.colDepth) {
			return true;
		}

		Double data = (Double) cell.getData();
		return true;
	}

	@Override
	public boolean handle(ICell cell, int row, int col) {
		// Every path returns true.
		return visitCell((Cell) cell, row, col);
	}

}
