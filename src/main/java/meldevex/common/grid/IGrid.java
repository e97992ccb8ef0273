package meldevex.common.grid;

/**
 * Indices count from 0. getCell gives null at positions covered by a merge, and getTopLeft
 * resolves them.
 */
public interface IGrid {

	// ==================== row/column ====================

	int getRowCount();

	IRow getRow(int row);

	void setRow(int row, IRow rowProps);

	int getColCount();

	IColumn getColumn(int col);

	void setColumn(int col, IColumn columnProps);

	// ==================== cell ====================

	void setCell(int row, int col, ICell cellProps);

	// the real cell
	// will return null if no cell at coordinate
	ICell getCell(int row, int col);

	boolean isTopLeft(int row, int col);

	// because of merge, else same value with getCell
	ICell getTopLeft(int row, int col);
}
