/*
 * A rectangular grid with a Row per row, a Column per column, and a cell matrix indexed
 * [row][col]. Null in the matrix marks a position with no real cell, either never set or covered
 * by a merge. Every Row, Column and Cell stores its own index and a reference back to the grid.
 * Insert, remove and transpos operations shift those stored indices to keep them equal to the list
 * positions. Merge tracking is optional: after useMerge, each covered position's SmartId key maps
 * to its top-left's key, and getTopLeft uses this to resolve covered positions.
 */
package meldevex.common.grid;

import meldevex.common.SmartId;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.props.BaseProps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Model(description = "grid")
public class Grid extends BaseProps implements IGrid {

	// ==================== properties ====================

	@Prop(name = "rowCount")
	private int rowCount;

	@Prop(name = "colCount")
	private int colCount;

	@Prop(name = "rows")
	private List<Row> rows;

	@Prop(name = "columns")
	private List<Column> columns;

	@Prop(name = "cells")
	private List<List<Cell>> cells;

	// ==================== merged info ====================

	private HashMap<Integer, Integer> mergedIds;

	/**
	 * Encodes a (row, col) pair as one int key for mergedIds and decodes it with getX and getY.
	 */
	private SmartId idGenerator = new SmartId(12);

	/**
	 * The row and column lists are padded with null first because setRow and setColumn use
	 * List.set, which needs the slot to exist. Every cell starts as null, so callers must call
	 * setCell for each real cell.
	 */
	public Grid(int rowCount, int colCount) {
		// row
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.rows = new ArrayList<Row>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			this.rows.add(null);
			setRow(i, newRow());
		}

		// column
		this.columns = new ArrayList<Column>(colCount);
		for (int i = 0; i < colCount; i++) {
			this.columns.add(null);
			setColumn(i, newColumn());
		}

		// cell
		this.cells = new ArrayList<List<Cell>>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			this.cells.add(newCellRow());
		}
	}

	/**
	 * Replaces any earlier map, so merges recorded before this call are lost. Call it before
	 * setCell or mergeCells to have them tracked.
	 */
	public void useMerge() {
		mergedIds = new HashMap<Integer, Integer>();
	}

	// ==================== IGrid ====================

	public int getRowCount() {
		return rowCount;
	}

	public Row getRow(int row) {
		return rows.get(row);
	}

	public void setRow(int row, IRow rowProps) {
		rows.set(row, (Row) rowProps);
		if (rowProps != null) {
			rowProps.setIndex(row);
			rowProps.setGrid(this);
		}
	}

	public int getColCount() {
		return colCount;
	}

	public Column getColumn(int col) {
		return columns.get(col);
	}

	public void setColumn(int col, IColumn columnProps) {
		columns.set(col, (Column) columnProps);
		if (columnProps != null) {
			columnProps.setIndex(col);
			columnProps.setGrid(this);
		}
	}

	/**
	 * Overwrites the position and records the cell's new position and owner. With tracking on, a
	 * spanning cell maps every position it covers to its own key, including its own position:
	 * rowSpan 2 and colSpan 3 at (1, 2) records rows 1 to 2 and columns 2 to 4. It does not null
	 * the covered positions; mergeCells does that.
	 */
	public void setCell(int row, int col, ICell cellProps) {
		Cell cell = (Cell) cellProps;

		cells.get(row).set(col, cell);

		if (cell != null) {
			cell.setRowIndex(row);
			cell.setColIndex(col);
			cell.setGrid(this);

			if (mergedIds != null && cell.span()) {
				int id = idGenerator.getId(row, col);
				for (int r = row; r < row + cell.getRowSpan(); r++)
					for (int c = col; c < col + cell.getColSpan(); c++) {
						mergedIds.put(idGenerator.getId(r, c), id);
					}
			}
		}
	}

	// the real cell
	public Cell getCell(int row, int col) {
		return cells.get(row).get(col);
	}

	public boolean isTopLeft(int row, int col) {
		return getCell(row, col) != null;
	}

	/**
	 * Without useMerge, a covered position returns null because no map exists.
	 */
	public Cell getTopLeft(int row, int col) {
		Cell cell = getCell(row, col);
		if (cell == null && mergedIds != null) {
			Integer id = mergedIds.get(idGenerator.getId(row, col));
			if (id != null)
				cell = getCell(idGenerator.getX(id), idGenerator.getY(id));
		}

		return cell;
	}

	/**
	 * Bounds are inclusive, and a cell must already exist at the start position. For mergeCells(0,
	 * 0, 1, 2), the top-left gets spans 2 and 3, and the five other cells in the range are
	 * discarded.
	 */
	public void mergeCells(int startRow, int startColumn, int endRow, int endColumn) {
		int id = idGenerator.getId(startRow, startColumn);

		for (int r = startRow; r <= endRow; r++) {
			List<Cell> row = cells.get(r);
			for (int c = startColumn; c <= endColumn; c++) {
				if (r == startRow && c == startColumn) {
					Cell topLeft = row.get(c);
					topLeft.setRowSpan(endRow - startRow + 1);
					topLeft.setColSpan(endColumn - startColumn + 1);
				} else {
					row.set(c, null);
				}

				if (mergedIds != null)
					mergedIds.put(idGenerator.getId(r, c), id);
			}
		}
	}

	/**
	 * Each spanning cell whose top-left lies in the range is split across its whole block, even
	 * where the block extends past the range. New cells fill the covered positions, and every
	 * mapping entry of the block is removed, including the top-left's own.
	 */
	public void splitCells(int startRow, int startColumn, int endRow, int endColumn) {
		for (int r = startRow; r <= endRow; r++) {
			List<Cell> row = cells.get(r);
			for (int c = startColumn; c <= endColumn; c++) {
				Cell cell = row.get(c);
				if (cell != null && cell.span()) {
					for (int r1 = r; r1 < r + cell.getRowSpan(); r1++)
						for (int c1 = c; c1 < c + cell.getColSpan(); c1++) {
							if (r1 != r || c1 != c)
								setCell(r1, c1, newCell());

							if (mergedIds != null)
								mergedIds.remove(idGenerator.getId(r1, c1));
						}

					// The spans are reset only after the loops, because the loop bounds read them.
					cell.setRowSpan(1);
					cell.setColSpan(1);
				}
			}
		}
	}

	/**
	 * Inserts empty rows before index row. The rows that were there keep their old stored indices
	 * until shiftRows adds rowSpan. Inserting 3 rows at 2 moves the old row 2 to position 5 and
	 * changes its stored index from 2 to 5.
	 */
	public void addRows(int row, int rowSpan) {
		if (rowSpan == 1) {
			cells.add(row, newCellRow());
			insertRow(row);
			rowCount++;
		} else if (rowSpan > 1) {
			cells.addAll(row, newCellRows(rowSpan));
			for (int i = 0; i < rowSpan; i++) {
				// insert in order, otherwise row index not correct
				insertRow(row + i);
			}
			rowCount += rowSpan;
		}

		// shift rows after
		shiftRows(row + rowSpan, rowSpan);
	}

	public void addCols(int col, int colSpan) {
		if (colSpan == 1) {
			for (List<Cell> row : cells) {
				row.add(col, null);
			}

			insertColumn(col);
			colCount++;
		} else if (colSpan > 1) {
			// One list of nulls serves every row, because addAll copies its elements into each
			// row.
			List<Cell> nullCells = newNullCellRow(colSpan);
			for (List<Cell> row : cells) {
				row.addAll(col, nullCells);
			}

			for (int i = 0; i < colSpan; i++)
				insertColumn(col + i);
			colCount += colSpan;
		}

		// shift columns after
		shiftColumns(col + colSpan, colSpan);
	}

	/**
	 * The count is clamped to the rows from row to the end: with 5 rows, removeRows(3, 10) removes
	 * 2. Rows after the gap had indices row+rowSpan onward, so they are shifted back by rowSpan.
	 */
	public void removeRows(int row, int rowSpan) {
		if (rowSpan > 0) {
			int remains = rowCount - row;
			if (rowSpan > remains)
				rowSpan = remains;

			for (int i = 0; i < rowSpan; i++) {
				cells.remove(row);
			}

			for (int i = 0; i < rowSpan; i++) {
				rows.remove(row);
			}

			rowCount -= rowSpan;

			// shift rows after
			shiftRows(row, -rowSpan);
		}
	}

	/**
	 * Same clamping and shifting as removeRows, applied to every cell row and to the column list.
	 */
	public void removeCols(int col, int colSpan) {
		if (colSpan > 0) {
			int remains = colCount - col;
			if (colSpan > remains)
				colSpan = remains;

			for (List<Cell> row : cells) {
				for (int i = 0; i < colSpan; i++) {
					row.remove(col);
				}
			}

			for (int i = 0; i < colSpan; i++) {
				columns.remove(col);
			}

			colCount -= colSpan;

			// shift columns after
			shiftColumns(col, -colSpan);
		}
	}

	/**
	 * Sized from the current colCount and filled with null, so it must run after colCount is set.
	 */
	private List<Cell> newCellRow() {
		List<Cell> cellRow = new ArrayList<Cell>(colCount);
		for (int i = 0; i < colCount; i++) {
			cellRow.add(null);
		}
		return cellRow;
	}

	private List<List<Cell>> newCellRows(int rowSpan) {
		List<List<Cell>> rowCells = new ArrayList<List<Cell>>(rowSpan);
		for (int i = 0; i < rowSpan; i++) {
			rowCells.add(newCellRow());
		}
		return rowCells;
	}

	private List<Cell> newNullCellRow(int colSpan) {
		List<Cell> row = new ArrayList<Cell>(colSpan);
		for (int i = 0; i < colSpan; i++)
			row.add(null);
		return row;
	}

	private void insertRow(int row) {
		Row rowProps = newRow();
		rowProps.setIndex(row);
		rowProps.setGrid(this);
		rows.add(row, rowProps);
	}

	/**
	 * Walks list positions from startRow to the current rowCount. Callers must update the lists
	 * and rowCount before calling it.
	 */
	private void shiftRows(int startRow, int delta) {
		for (int r = startRow; r < rowCount; r++) {
			List<Cell> row = cells.get(r);
			for (Cell cell : row) {
				if (cell != null)
					cell.move(delta, 0);
			}

			rows.get(r).move(delta);
		}
	}

	private void insertColumn(int col) {
		Column columnProps = newColumn();
		columnProps.setIndex(col);
		columnProps.setGrid(this);
		columns.add(col, columnProps);
	}

	private void shiftColumns(int startCol, int delta) {
		for (int c = startCol; c < colCount; c++) {
			for (int r = 0; r < rowCount; r++) {
				Cell cell = cells.get(r).get(c);
				if (cell != null)
					cell.move(0, delta);
			}

			columns.get(c).move(delta);
		}
	}

	/**
	 * Swaps rows and columns: the cell matrix and the two counts, the row and column objects (a
	 * column's width becomes the new row's height, and the other way round), and each cell's
	 * indices and spans, with the positions its merge covers.
	 */
	public void transpos() {
		List<List<Cell>> newCells = new ArrayList<List<Cell>>(colCount);
		for (int i = 0; i < colCount; i++) {
			newCells.add(new ArrayList<Cell>(rowCount));
		}

		// The cell at (r, c) is appended to new row c. Rows are visited in order, so it lands at
		// new column r.
		for (List<Cell> row : cells) {
			for (int c = 0; c < colCount; c++) {
				newCells.get(c).add(row.get(c));
			}
		}

		cells = newCells;

		int swap = rowCount;
		rowCount = colCount;
		colCount = swap;

		List<Row> oldRows = rows;
		List<Column> oldColumns = columns;
		rows = new ArrayList<Row>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			rows.add(null);
			setRow(i, newRow());
			// The new row i takes the height-like size of old column i; i stays below the old
			// colCount because rowCount now holds that value.
			rows.get(i).setSize(oldColumns.get(i).getSize());
		}
		columns = new ArrayList<Column>(colCount);
		for (int i = 0; i < colCount; i++) {
			columns.add(null);
			setColumn(i, newColumn());
			columns.get(i).setSize(oldRows.get(i).getSize());
		}

		// Cleared so that the setCell calls below can record merges again from the swapped spans.
		if (mergedIds != null)
			mergedIds.clear();
		for (int r = 0; r < rowCount; r++) {
			for (int c = 0; c < colCount; c++) {
				Cell cell = getCell(r, c);
				if (cell != null) {
					int span = cell.getRowSpan();
					cell.setRowSpan(cell.getColSpan());
					cell.setColSpan(span);
					// setCell stores the new position and records the merge again.
					setCell(r, c, cell);
				}
			}
		}
	}

	/**
	 * Visits positions row by row and passes null for empty or covered positions. It stops at the
	 * first handler that returns false.
	 */
	public void forEachCell(ForEachCell<Cell> feeder) {
		int r = 0;
		for (List<Cell> row : cells) {
			int c = 0;
			for (Cell cell : row) {
				if (!feeder.handle(cell, r, c))
					return;
				c++;
			}
			r++;
		}
	}

	/**
	 * An override point for subclasses. setRow, setColumn and setCell cast to Row, Column and
	 * Cell, so overrides must return those types or subclasses of them.
	 */
	protected Cell newCell() {
		return new Cell();
	}

	protected Row newRow() {
		return new Row();
	}

	protected Column newColumn() {
		return new Column();
	}
}
