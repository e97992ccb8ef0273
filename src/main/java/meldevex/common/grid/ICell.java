package meldevex.common.grid;

/**
 * Positions count from 0. A span is the number of rows or columns covered, and is 1 when unmerged.
 */
public interface ICell extends IGridElement {

	int getRowIndex();

	void setRowIndex(int row);

	int getColIndex();

	void setColIndex(int col);

	int getRowSpan();

	void setRowSpan(int rowSpan);

	int getColSpan();

	void setColSpan(int colSpan);

	// first row, first col, last row, last col
	int[] getRectangle();
}
