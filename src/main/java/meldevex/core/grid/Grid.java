package meldevex.core.grid;

import meldevex.app.config.AppConfig;
import meldevex.common.Callback;
import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;
import meldevex.common.SmartIdL;
import meldevex.common.grid.ExcelId;
import meldevex.common.grid.ForEachCell;
import meldevex.common.grid.ICell;
import meldevex.common.grid.IColumn;
import meldevex.common.grid.IGrid;
import meldevex.common.grid.IRow;
import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.Calculator;
import meldevex.core.calc.Evaluable;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.ModelBase;
import meldevex.core.replication.ReplicaExpander;
import meldevex.core.engine.system.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Grid model of a table made of rows, columns and (possibly merged) cells.
 */
@Model(type = "l_grid", ns = "clmt")
public class Grid extends ModelBase implements JsonSerializer, IGrid, Evaluable, ElementVisitor
{
	private static final long serialVersionUID = 1L;

	/** ref to previously invisible cell when merging */
	public final static String REF_ERROR = "#REF!";

	// Processing phases

	/** phase 1: first pass over the cells */
	public final static int PHASE_1 = 1;
	/** phase 2: calculation run */
	public final static int PHASE_2 = 2;
	/** phase 3: pass resolving deferred cell values */
	public final static int PHASE_3 = 3;
	/** phase 4: row and column processing and removal of hidden ones */
	public final static int PHASE_4 = 4;
	/** phase 5: final processing of the grid */
	public final static int PHASE_5 = 5;
	/** phase 6: processing is finished */
	public final static int PHASE_6 = 6;
	
	
	/** number of rows */
	@Prop(name = "rowCount")
	private int rowCount;
	/** number of columns */
	@Prop(name = "colCount")
	private int colCount;
	/** row definitions */
	@Prop(name = "rows")
	private List<RowNode> rows;
	/** column definitions */
	@Prop(name = "columns")
	private List<ColumnDef> columns;
	/** 2D array of cells */
	@Prop(name = "cells")
	private List<List<Cell>> cells;
	/** index of span cells */
	private HashMap<Long, Long> spanOwners;
	/**
	 * Keys come from getId(row, col). findCell reads them back with getX as the row and getY as
	 * the column.
	 */
	private SmartIdL idHelper = new SmartIdL();
	/** callback notified of reference changes */
	private Callback<Object> refCallback;
	/**
	 * Null until evaluate looks it up in the script context.
	 */
	private SheetGrid evaluator;
	/** current phase of processing */
	private int phase;
	
	/** empty constructor */
	public Grid()
	{
	}
	
	/**
	 * Instantiates and initializes row, columns and cell lists to the state of empty cell collection
	 * @param rows initial row count
	 * @param columns initial column count
	 */
	public Grid(int rows, int columns)
	{
		// init row/column/cells
		rowCount = rows;
		// colCount must be set before the cell rows are built, because newCellRow sizes each row
		// by colCount.
		colCount = columns;
		// Each slot is added as null first because setRow uses List.set, which needs the position
		// to exist. setRow then fixes the index and the grid link.
		this.rows = new ArrayList<RowNode>(rows);
		for (int i = 0; i < rows; i++)
		{
			this.rows.add(null);
			setRow(i, newRow());
		}
		this.columns = new ArrayList<ColumnDef>(columns);
		for (int i = 0; i < columns; i++)
		{
			this.columns.add(null);
			setColumn(i, newColumn());
		}
		this.cells = new ArrayList<List<Cell>>(rows);

		for (int i = 0; i < rows; i++)
		{
			// newcellrow fills row with null entries
			this.cells.add(newCellRow());

			for (int j = 0; j < columns; j++)
			{
				setCell(i, j, newCell());
			}
		}
	}
	
	@Init
	protected void linkChildren()
	{
		// Covered slots of merged cells hold null. Row and column definitions are expected to be
		// non-null.
		for (List<Cell> row : this.cells)
		{
			for (Cell c : row)
			{
				if (c != null)
					c.setGrid(this);
			}
		}
		for (RowNode row : this.rows)
			row.setGrid(this);
		for (ColumnDef c : this.columns)
			c.setGrid(this);
	}
	
	/**
	 * Sets up the spanOwners collection and fills it from the current cells
	 */
	public void initSpanIndex()
	{
		// Until this is called, spanOwners stays null and all span bookkeeping is skipped. In that
		// state findCell only returns top-left cells.
		spanOwners = new HashMap<Long, Long>();
		rebuildSpanIndex();
	}

	// --- getters/setters

	@Override
	public int getRowCount()
	{
		return rowCount;
	}

	public RowNode getRowAt(int i)
	{
		return rows.get(i);
	}

	/**
	 * Sets the row definition of row with given index
	 * 
	 *  @param row row index
	 *  @param r row definition
	 */
	@Override
	public void setRow(int row, IRow r)
	{
		rows.set(row, (RowNode) r);
		if (r != null)
		{
			r.setIndex(row);
			r.setGrid(this);
		}
	}

	@Override
	public int getColCount()
	{
		return colCount;
	}

	public ColumnDef getColumnAt(int col)
	{
		return columns.get(col);
	}

	/**
	 * Sets the column definition of column with given index
	 * 
	 *  @param col column index
	 *  @param cd column definition
	 */
	@Override
	public void setColumn(int col, IColumn cd)
	{
		columns.set(col, (ColumnDef) cd);
		if (cd != null)
		{
			cd.setIndex(col);
			cd.setGrid(this);
		}
	}

	/**
	 * Sets the cell at given index to designated cell.<br/>
	 * If the cell is not null also sets its row, col indices and grid reference
	 * @param r row index
	 * @param c column index
	 * @param cell cell definition
	 */
	@Override
	public void setCell(int r, int c, ICell cell)
	{
		Cell cellcast = (Cell) cell;
		cells.get(r).set(c, cellcast);
		if (cellcast != null)
		{
			cellcast.setRowIndex(r);
			cellcast.setColIndex(c);
			cellcast.setGrid(this);			
			
			// Every coordinate the cell covers, its own included, maps to the owner's id. Covered
			// slots in cells are not cleared here.
			if (spanOwners != null && cellcast.isSpanning() == true)
			{
				long id = idHelper.getId(r, c);
				for (int ii = r; ii < (r + cellcast.getRowSpan()); ii++)
				{
					for (int jj = c; jj < (c + cellcast.getColSpan()); jj++)
					{
						spanOwners.put(idHelper.getId(ii, jj), id);
					}
				}
			}
		}
	}

	/**
	 * Gets the top-left (primary) cell at given index
	 * @param r row index
	 * @param c column index
	 * @return cell at (r, c)
	 */
	public Cell getCellAt(int r, int c)
	{
		return cells.get(r).get(c);
	}
	
	/**
	 * Gets a value indicating whether a cell starts at given index, i.e. is not covered by another cell
	 */
	@Override
	public boolean isTopLeft(int r, int c)
	{
		return getCellAt(r, c) != null;
	}

	/**
	 * Finds a cell that covers this coordinate
	 * @param r row index
	 * @param c column index
	 * @return cell that covers (r, c) = cell with n_row &lt;= r &lt;= (n_row + n_rowSpan) and
	 * n_col &lt;= c &lt;= (n_col + n_colSpan)
	 */
	public Cell findCell(int r, int c)
	{
		// Without the span index, a covered coordinate yields null.
		Cell cell = getCellAt(r, c);
		if (cell == null && spanOwners != null)
		{
			Long ref = spanOwners.get(idHelper.getId(r, c));
			if (ref != null)
				cell = getCellAt(this.idHelper.getX(ref), this.idHelper.getY(ref));
		}
		return cell;
	}

	// --- cell manipulation

	/**
	 * Merges cells in given range without recording the merges.
	 * @param rowStart rowframe start
	 * @param colStart columnframe start
	 * @param rowEnd rowframe end
	 * @param colEnd column end
	 */
	public void mergeCells(int rowStart, int colStart, int rowEnd, int colEnd)
	{
		mergeCellsRecording(rowStart, colStart, rowEnd, colEnd, false);
	}
	
	/**
	 * Merges cells in given range. Can optionally record the merges by creating references to formerly invisible cells.
	 * @param rowStart rowframe start
	 * @param colStart columnframe start
	 * @param rowEnd rowframe end
	 * @param colEnd column end
	 * @param recordMerges <code>true</code> to record merges and pass them to the ref callback
	 */
	public void mergeCellsRecording(int rowStart, int colStart, int rowEnd, int colEnd, boolean recordMerges)
	{
		HashMap<String, String> changes = recordMerges ? new HashMap<String, String>() : null;
		long id = idHelper.getId(rowStart, colStart);

		for (int i = rowStart; i <= rowEnd; i++)
		{
			List<Cell> cellRow = cells.get(i);

			for (int j = colStart; j <= colEnd; j++)
			{
				if (i == rowStart && j == colStart)
				{
					// The top-left slot must hold a cell. Example: merging (0,0) to (1,2) gives
					// rowSpan 2 and colSpan 3.
					Cell cell = cellRow.get(j);
					cell.setRowSpan((rowEnd - rowStart) + 1);
					cell.setColSpan((colEnd - colStart) + 1);
				}
				else
				{					
					cellRow.set(j, null);

					// Every covered coordinate except the top-left and the bottom-right corner is
					// recorded as a broken reference.
					if (recordMerges && (i != rowEnd || j != colEnd))
					{
						changes.put(ExcelId.toExcelId(i, j), REF_ERROR);
					}
				}
				if (spanOwners != null)
					spanOwners.put(idHelper.getId(i, j), id);
			}
		}
		if (recordMerges)
		{
			notifyRefChanges(changes);
		}
	}

	/**
	 * Unmerges cells on given range.
	 * @param rowStart rowframe start
	 * @param colStart columnframe start
	 * @param rowEnd rowframe end
	 * @param colEnd column end
	 */
	public void unmergeCells(int rowStart, int colStart, int rowEnd, int colEnd)
	{
		for (int ii = rowStart; ii <= rowEnd; ii++)
		{
			List<Cell> cellRow = cells.get(ii);

			for (int jj = colStart; jj <= colEnd; jj++)
			{
				Cell cell = cellRow.get(jj);

				if (cell != null && cell.isSpanning() == true)
				{
					for (int i = ii; i < (ii + cell.getRowSpan()); i++)
					{
						for (int j = jj; j < (jj + cell.getColSpan()); j++)
						{
							// Covered slots get fresh cells. These are not spanning, so setCell
							// adds no span entries for them.
							if (i != ii || j != jj)
								setCell(i, j, newCell());

							if (spanOwners != null)
								spanOwners.remove(idHelper.getId(i, j));
						}
					}
					cell.setRowSpan(1);
					cell.setColSpan(1);
				}
			}
		}
	}

	/** inserts rows but doesn't record reference changes
	 * @see #insertRowsSpanning(int, int, int) */
	public void insertRows(int rowIndx, int numRows)
	{
		insertRowsSpanning(rowIndx, numRows, 0);
	}
	/**
	 * Inserts rows on given index and extends the row span of cells over the insertion point.
	 * <br/>
	 * Cells in columns before startColumn that lie right above the insertion point get the
	 * row span extended. Cells from startColumn onward that start above the insertion point
	 * and cover it get the row span extended as well.
	 * @param rowIndx index to insert at
	 * @param numRows number of rows to insert
	 * @param startColumn column index separating the two cases above
	 */
	public void insertRowsSpanning(int rowIndx, int numRows, int startColumn)
	{
		// first handle rows that should expand
		if (startColumn > 0)
		{
			Cell cell;
			// The step skips the whole width of the cell found, so k always lands on a cell's left
			// column. Example: a cell of colSpan 3 at k = 0 makes the next k equal 3.
			for (int k = 0; k < startColumn; k += cell.getColSpan() - 1, k++)
			{
				int refRow = rowIndx - 1;
				cell = getCellAt(refRow, k);
				// A null slot is covered by a cell above in the same column, so walk up to its
				// owner. This requires rowIndx > 0 whenever startColumn > 0.
				while (cell == null)
				{
					cell = getCellAt(--refRow, k);
				}
				cell.setRowSpan(cell.getRowSpan() + numRows);
			}
		}
		// No cell can span across the top or the bottom edge, so spans are only extended for an
		// inner insertion point. Spans are extended before the rows are added, using the old
		// coordinates.
		if (rowIndx < rowCount && rowIndx > 0)
		{
			Cell cell;
			for (int k = 0; k < colCount; k += cell.getColSpan() - 1, k++)
			{
				int refRow = rowIndx;
				cell = getCellAt(refRow, k);
				while (cell == null)
				{
					cell = getCellAt(--refRow, k);
				}
				if (cell.getColIndex() >= startColumn && cell.getRowIndex() < rowIndx)
				{
					cell.setRowSpan(cell.getRowSpan() + numRows);
				}
			}
		}

		// create physical rowframe(s) and inject into appropriate rowframe in reference collection
			if (numRows == 1)
			{
				// row frame
					cells.add(rowIndx, newCellRow());
					addRow(rowIndx);
				this.rowCount++;
			}
			else if (numRows > 1)
			{
				// rowcnt rows
					cells.addAll(rowIndx, newCellRows(numRows));
					
					// create row definition objects
					for (int k = 0; k < numRows; k++)
					{
						addRow(rowIndx + k);
					}
					
				this.rowCount += numRows;
			}
		
		// now relocate indices from row index onward
		shiftRows(rowIndx + numRows, numRows);
	}

	/** inserts column but doesn't record reference changes
	 * @see #insertColumnsSpanning(int, int, int) */
	public void insertColumns(int colIndx, int numColumns)
	{
		insertColumnsSpanning(colIndx, numColumns, 0);
	}
	/**
	 * Inserts columns on given index and extends the column span of cells over the insertion point.
	 * <br/>
	 * Cells in rows before startRow that lie right left of the insertion point get the
	 * column span extended. Cells from startRow onward that start left of the insertion point
	 * and cover it get the column span extended as well.
	 * @param colIndx index to insert at
	 * @param numColumns number of columns to insert
	 * @param startRow row index separating the two cases above
	 */
	public void insertColumnsSpanning(int colIndx, int numColumns, int startRow)
	{
		// first handle columns that should expand
		if (startRow > 0)
		{
			Cell cell;
			for (int k = 0; k < startRow; k += cell.getRowSpan() - 1, k++)
			{
				int refCol = colIndx - 1;
				cell = getCellAt(k, refCol);
				while (cell == null)
				{
					cell = getCellAt(k, --refCol);
				}
				cell.setColSpan(cell.getColSpan() + numColumns);
			}
		}
		if (colIndx < colCount && colIndx > 0)
		{
			Cell cell;
			for (int k = 0; k < rowCount; k += cell.getRowSpan() - 1, k++)
			{
				int refCol = colIndx;
				cell = getCellAt(k, refCol);
				while (cell == null)
				{
					cell = getCellAt(k, --refCol);
				}
				if (cell.getRowIndex() >= startRow && cell.getColIndex() < colIndx)
				{
					cell.setColSpan(cell.getColSpan() + numColumns);
				}
			}
		}

		// create physical columnframe(s) and inject into appropriate columnframe in reference collection
			if (numColumns == 1)
			{
				// column frame
					for (List<Cell> cellRow : cells)
					{
						cellRow.add(colIndx, null);
					}

					// create column definition object
					addColumn(colIndx);
					
				this.colCount++;
			}
			else if (numColumns > 1)
			{
				// columnCnt columns
					List<Cell> nullCells = newNullCells(numColumns);
					for (List<Cell> cellRow : cells)
					{
						cellRow.addAll(colIndx, nullCells);
					}
					
					// create column definition objects
					for (int k = 0; k < numColumns; k++)
					{
						addColumn(colIndx + k);
					}
					
				this.colCount += numColumns;
			}
		
		// now relocate indices from column index onward
		shiftColumns(colIndx + numColumns, numColumns);
	}

	/** removes rows but doesn't record reference changes
	 * @see #removeRowsRecording(int, int, boolean) */
	public void removeRows(int rowIndex, int numRows)
	{
		removeRowsRecording(rowIndex, numRows, false);
	}
	/**
	 * Removes rows on given index. Does removal properly when shared rows are to be removed.
	 * <br/>
	 * Cells spanning over a removed row are reduced in rowSpan; a spanning cell whose top row
	 * is removed moves to the following row. Following rows are shifted up.
	 * @param rowIndex index to remove at. Assumes there is always a row there to be removed
	 * @param numRows number of rows to remove
	 * @param recordRemoved <code>true</code> to record the reference changes and pass them to the ref callback
	 */
	public void removeRowsRecording(int rowIndex, int numRows, boolean recordRemoved)
	{
		if (numRows > 0)
		{
			HashMap<String, String> changes = recordRemoved ? new HashMap<String, String>() : null;
			List<Cell> step;
			// must sweep all rows in rowframe, to check for cells that should be reduced in rowSpan
			int maxRemove = this.rowCount - rowIndex;
			int removeThisTime = numRows > maxRemove ? maxRemove : numRows;
			int it = 0;

			/*
			 * Removal strategy: for each column of the removed row find the cell covering it.
			 * A spanning cell is reduced in rowSpan; if its top-left was on the removed row,
			 * it is moved to the following row. Other cells are removed with the row.
			 */
			
			while (it < removeThisTime)
			{
				// The row at rowIndex is removed on each pass, so the next row to remove slides
				// into the same position.
				step = cells.get(rowIndex);
				Cell notNull;
				for (int ii = 0; ii < colCount; ii += notNull.getColSpan() - 1, ii++)
				{
					notNull = step.get(ii);
					int refRow = rowIndex;

					while (notNull == null)
					{
						notNull = getCellAt(--refRow, ii);
					}
					if (notNull.getRowSpan() > 1)
					{
						notNull.setRowSpan(notNull.getRowSpan() - 1);

						// The top-left of a spanning cell sat on the removed row. It is copied
						// into the row below before the removal, so it survives at the same list
						// position.
						if (refRow == rowIndex)
						{
							// move the cell to the following row; the shift below takes it back
							// by every removed row
							notNull.setRowIndex(notNull.getRowIndex() + 1);
							cells.get(rowIndex + 1).set(ii, notNull);
						}
					}
					else if (recordRemoved)
						changes.put(ExcelId.toExcelId(notNull), REF_ERROR);
				}
				cells.remove(rowIndex);
				++it;
			}
			for (int ii = 0; ii < removeThisTime; ii++)
			{
				rows.remove(rowIndex);
			}
			
			this.rowCount -= removeThisTime;
			
			if (recordRemoved)
				shiftWithRefs(rowIndex, -removeThisTime, true, changes);
			else
				shiftRows(rowIndex, -removeThisTime);
		}
		// deleted cells may have spanned over modified rows
		rebuildSpanIndex();
	}
	/** removes columns but doesn't record reference changes
	 * @see #removeColumnsRecording(int, int, boolean) */
	public void removeColumns(int colIndex, int numColumns)
	{
		removeColumnsRecording(colIndex, numColumns, false);
	}
	/**
	 * Removes columns on given index. Does removal properly when shared columns are to be removed.
	 * <br/>
	 * Cells spanning over a removed column are reduced in colSpan; a spanning cell whose left column
	 * is removed moves to the following column. Following columns are shifted left.
	 * @param colIndex index to remove at. Assumes there is always a column there to be removed
	 * @param numColumns number of columns to remove
	 * @param recordRemoved <code>true</code> to record the reference changes and pass them to the ref callback
	 */
	public void removeColumnsRecording(int colIndex, int numColumns, boolean recordRemoved)
	{
		if (numColumns > 0)
		{
			HashMap<String, String> changes = recordRemoved ? new HashMap<String, String>() : null;
			int it = 0;
			int maxRemove = colCount - colIndex;
			int removeThisTime = numColumns > maxRemove ? maxRemove : numColumns;

			/*
			 * Removal strategy: for each row find the cell covering the removed column.
			 * A spanning cell is reduced in colSpan; if its top-left was on the removed column,
			 * it is moved to the following column. The column entry is removed from all rows the cell spans.
			 */
			while (it < removeThisTime)
			{
				Cell notNull;
				// The step skips all rows of the cell found, because their entries at colIndex are
				// all removed together below.
				for (int ii = 0; ii < cells.size(); ii += notNull.getRowSpan() - 1, ii++)
				{
					List<Cell> rw = cells.get(ii);
					notNull = rw.get(colIndex);
					int yRef = colIndex;
					while (notNull == null)
					{
						notNull = rw.get(--yRef);
					}
					// if yRef == colIndex, then it's topleft of spanning cell
					if (notNull.getColSpan() > 1)
					{
						notNull.setColSpan(notNull.getColSpan() - 1);
						if (yRef == colIndex)
						{
							// move to following slice of spanned columns; the shift below takes it
							// back by every removed column
							notNull.setColIndex(notNull.getColIndex() + 1);
							// The cell is placed in the next column before this column's entry is
							// removed, so it ends up at colIndex afterwards.
							rw.set(colIndex + 1, notNull);
						}
					}
					else if (recordRemoved)
					{
						changes.put(ExcelId.toExcelId(notNull), REF_ERROR);
					}
					// colspan fixed, now handle rowSpan
					if (notNull.getRowSpan() > 1)
					{
						// Every row the cell spans loses its entry at colIndex, keeping all rows
						// colCount long.
						for (int orw = ii; orw < ii + notNull.getRowSpan(); orw++)
						{
							cells.get(orw).remove(colIndex);
						}
					}
					else
					{
						// remove just here
						rw.remove(colIndex);
					}
				}
				++it;
			}
			
			for (int ii = 0; ii < removeThisTime; ii++)
			{
				columns.remove(colIndex);
			}
			this.colCount -= removeThisTime;

			if (recordRemoved)
				shiftWithRefs(colIndex, -removeThisTime, false, changes);
			else
				shiftColumns(colIndex, -removeThisTime);
		}
		// deleted cells might have spanned over modified cells
		rebuildSpanIndex();
	}

	
	// -----------------------------------------------------------------------------

	/**
	 * Creates an empty row (= row with colCount null entries)
	 */
	private List<Cell> newCellRow()
	{
		List<Cell> row = new ArrayList<Cell>(colCount);
		for (int i = 0; i < colCount; i++)
		{
			row.add(null);
		}
		return row;
	}

	private List<List<Cell>> newCellRows(int rowCnt)
	{
		List<List<Cell>> r = new ArrayList<List<Cell>>(rowCnt);
		
		for (int i = 0; i < rowCnt; i++)
			r.add(newCellRow());
		
		return r;
	}
	
	private List<Cell> newNullCells(int quantity)
	{
		List<Cell> r = new ArrayList<Cell>(quantity);
		
		for (int i = 0; i < quantity; i++)
			r.add(null);
		
		return r;
	}

	/**
	 * Adds new row on given index
	 * @param index row index to insert new row at
	 */
	private void addRow(int index)
	{
		RowNode row = newRow();
		row.setIndex(index);
		rows.add(index, row);
		row.setGrid(this);
	}

	/**
	 * Adds new column on given index
	 * @param index column index to insert new column at
	 */
	private void addColumn(int index)
	{
		ColumnDef col = newColumn();
		col.setIndex(index);
		columns.add(index, col);
		col.setGrid(this);
	}

	// --- element manipulation
	
	/**
	 * Shifts rows on indices from given onward, using shift as displacement value
	 */
	private void shiftRows(int from, int shift)
	{
		shiftRowsRecording(from, shift, null);
	}
	
	private void shiftRowsRecording(int from, int shift, Map<String, String> changes)
	{
		for (int i = from; i < rowCount; i++)
		{
			List<Cell> rowFrame = cells.get(i);
			for (Cell c : rowFrame)
			{
				if (c != null)
					c.shiftIndex(shift, 0);
			}
			rows.get(i).shiftIndex(shift);			
		}			

		if (changes != null)
		{
			for (int i = from; i < rowCount; i++)
			{
				for (int j = 0; j < colCount; j++)
				{
					// Each entry maps a cell's old id to its new one. Example: removing row 2
					// (shift -1) maps toExcelId(3, j) to toExcelId(2, j).
					changes.put(ExcelId.toExcelId(i - shift, j), ExcelId.toExcelId(i, j));
				}
			}
		}
	}
	
	/**
	 * Shifts columns on indices from given onward, using shift as displacement value
	 */
	private void shiftColumns(int from, int shift)
	{
		shiftColumnsRecording(from, shift, null);
	}
	
	private void shiftColumnsRecording(int from, int shift, Map<String, String> changes)
	{
		for (int i = from; i < colCount; i++)
		{
			for (int j = 0; j < rowCount; j++)
			{
				Cell c = cells.get(j).get(i);
				if (c != null)
					c.shiftIndex(0, shift);
			}
			columns.get(i).shiftIndex(shift);
		}
		
		if (changes != null)
		{
			// map the former position of each cell to its new one
			for (int i = from; i < colCount; i++)
			{
				for (int j = 0; j < rowCount; j++)
				{
					String fromId = ExcelId.toExcelId(j, i - shift);
					changes.put(fromId, ExcelId.toExcelId(j, i));
				}
			}
		}
	}
	
	/**
	 * Shifts rows or columns following given source and records the resulting reference changes.
	 * @param source first index to shift
	 * @param shift shift distance
	 * @param isRow <code>true</code> if shift was over rows, <code>false</code> if over columns
	 * @param changes changes recorded so far, may be <code>null</code>
	 */
	private void shiftWithRefs(int source, int shift, boolean isRow, Map<String, String> changes)
	{
		// When changes were recorded by a removal, the shift entries are added to that same map,
		// so the callback gets one combined set.
		if (changes == null)
			changes = new HashMap<String, String>();
		if (isRow)
			shiftRowsRecording(source, shift, changes);
		else
			shiftColumnsRecording(source, shift, changes);

		notifyRefChanges(changes);
	}
	
	/**
	 * Passes the recorded reference changes to the ref callback
	 */
	private void notifyRefChanges(Map<String, String> changes)
	{
		// refCallback must be installed before any recording operation (merge with recording,
		// insertRow, insertColumn, removeRowAt, removeColumnAt). Otherwise this call throws a
		// NullPointerException.
		refCallback.call(changes);
	}
	
	/**
	 * Installs new callback that gets called when inserting/removing elements from grid
	 * @param callback new callback
	 */
	public void setRefCallback(Callback<Object> callback)
	{
		refCallback = callback;
	}

	// --- cell lookup index

	/**
	 * Clears the span index and fills it again
	 */
	private void rebuildSpanIndex()
	{
		if (spanOwners != null)
		{
			spanOwners.clear();
			for (List<Cell> row : cells)
			{
				for (Cell c : row)
				{
					if (c != null && c.isSpanning() == true)
					{
						long key = idHelper.getId(c.getRowIndex(), c.getColIndex());
						for (int i = c.getRowIndex(); i < c.getRowIndex() + c.getRowSpan(); i++)
						{
							for (int j = c.getColIndex(); j < c.getColIndex() + c.getColSpan(); j++)
							{
								spanOwners.put(idHelper.getId(i, j), key);
							}
						}
					}
				}
			}
		}
	}
	
	// --- Visitation

	public void forEachCell(ForEachCell<Cell> method)
	{
		int rowIndex = 0;
		int colIndex = 0;
		for (List<Cell> row : cells)
		{
			colIndex = 0;
			for (Cell cell : row)
			{		
				// Null slots are passed too. The indices are list positions, not the cells' stored
				// indices. Returning false stops the walk.
				if (!method.handle(cell, rowIndex, colIndex))
					return;
				colIndex++;
			}
			rowIndex++;
		}		
	}
	
	/**
	 * Creates a cell. Subclasses may override this to supply their own cell type.
	 */
	protected Cell newCell()
	{
		return new Cell();
	}

	/**
	 * Creates a row. Subclasses may override this to supply their own row type.
	 */
	protected RowNode newRow()
	{
		return new RowNode();
	}
	
	/**
	 * Creates a column. Subclasses may override this to supply their own column type.
	 */
	protected ColumnDef newColumn()
	{
		return new ColumnDef();
	}
	
	@Override
	public void visit(ScriptContext ctx)
	{
		for (List<Cell> row : cells)
		{
			for (Cell cell : row)
			{
				if (cell != null)
					cell.visit(ctx);
			}
		}
		for (RowNode row : rows)
		{
			row.visit(ctx);
		}
		for (ColumnDef row : columns)
		{
			row.visit(ctx);
		}
	}
	
	@Override
	public boolean evaluate(ScriptContext ctx)
	{
		phase = PHASE_1;
		// all cells on current iteration
		LinkedList<Cell> run = new LinkedList<Cell>();
		// set when a cell has a deferred value to resolve in phase 3
		boolean deferredFound = false;
		
		@SuppressWarnings("unchecked")
		Map<Integer, LinkedList<Cell>>[] spans = new Map[2];
		// cells with replica values, iterated again after the first pass
		List<Cell> spanned = new ArrayList<Cell>();
		for (List<Cell> row : cells)
		{
			for (Cell cell : row)
			{
				if (cell == null)
					continue;
				// Absorption runs before this cell registers its own band, so a cell never absorbs
				// itself. Only bands registered earlier in row-major order (above or to the left)
				// can take it.
				absorbCell(cell, 1, spans); 
				absorbCell(cell, 0, spans);
				if (ReplicaExpander.hasValues(cell))
				{
					spanned.add(cell);
					int ix = cell.getConfig().getDimension();
					int sx = ix == 1 ? cell.getRowIndex() : cell.getColIndex();
					int range = getSpanExtent(cell, ix);

					// create the axis map on first use
					if (spans[ix] == null)
					{
						spans[ix] = new HashMap<Integer, LinkedList<Cell>>();
					}
					// place the cell on all coordinates of its band
					for (int k = sx; k < sx + range; k++)
					{
						LinkedList<Cell> col = spans[ix].get(k);
						if (col == null)
						{
							col = new LinkedList<Cell>();
							spans[ix].put(k, col);
						}
						// add at front: we examine elements from front
						col.addFirst(cell);
					}
				}
				// prepare runs after banding, so the replica and span values used above are the
				// ones from before preparation.
				cell.prepare();
								
				run.add(cell);
				if (!deferredFound && cell.getDeferred() != null)
					deferredFound = true;
			}
		}
		
		// replace absorbed cells that absorbed others themselves by their absorber
		for (Cell c : spanned)
		{
			List<Cell> referenced = c.getAbsorbed();
			if (referenced == null)
				continue;
			for (int k = 0; k < referenced.size(); k++)
			{
				Cell ref = referenced.get(k);
				if (ref.getAbsorbed() != null)
					referenced.set(k, ref.getAbsorber());
			}
		}

		for (RowNode row : rows)
		{
			row.init();
		}
		for (ColumnDef col : columns)
		{
			col.init();
		}
		// cell propagation starts here!
		evaluator = ctx.findScope(SheetGrid.class, true);
		// The filler gets the full list of prepared cells only when the configured code equals the
		// system code; otherwise it gets an empty list.
		GridFiller filler = new GridFiller(this, AppConfig.getCode().equals(new SystemInfo().getCode()) ? run : new LinkedList<Cell>());
		evaluator.init(this, filler);

		// first calculation run
		phase = PHASE_2;
		Calculator.create(34).run(run, ctx);

		// resolve deferred values on all cells
		if (deferredFound)
		{
			phase = PHASE_3;
			forEachCell(new DeferredCellVisitor(this, ctx));
		}
		
		// process rows and columns, collecting the ones marked for removal
		phase = PHASE_4;
		ArrayList<GridNode> rowsToRemove = null;
		// Rows and columns whose style prop is Boolean.FALSE are only collected here. Removing
		// them inside the loop would change the lists being iterated.
		for (RowNode row : rows)
		{
			evaluator.setOrigin(row);
			row.evaluate(ctx);
			if (Boolean.FALSE.equals(row.getProp(GridNode.STYLE_PROP)))
			{
				if (rowsToRemove == null)
					rowsToRemove = new ArrayList<GridNode>();
				rowsToRemove.add(row);			
			}
		}
		ArrayList<GridNode> columnsToRemove = null;
		for (ColumnDef col : columns)
		{
			evaluator.setOrigin(col);
			col.evaluate(ctx);
			if (Boolean.FALSE.equals(col.getProp(GridNode.STYLE_PROP)))
			{
				if (columnsToRemove == null)
					columnsToRemove = new ArrayList<GridNode>();
				columnsToRemove.add(col);			
			}
		}
		// The current node is cleared before removal, so the evaluator never points at a node that
		// is about to go.
		evaluator.setOrigin(null);
		removeMarked(rowsToRemove, true);
		removeMarked(columnsToRemove, false);

		phase = PHASE_5;
		process(ctx);
		phase = PHASE_6;
		return true;
	}
	
	private void removeMarked(ArrayList<GridNode> rowsToRemove, boolean rows)
	{
		if (rowsToRemove == null)
			return;
		// Each node's index is read at removal time. Removing an earlier node has already shifted
		// the indices of later ones, so these reads stay current. The removals are not recorded.
		for (GridNode node : rowsToRemove)
		{
			if (rows)
				this.removeRows(node.getIndex(), 1);
			else
				this.removeColumns(node.getIndex(), 1);
			
			// remove the node from its group
			if (node.getGroup().size() > 0)
				node.getGroup().remove(node);
		}
	}

	/**
	 * Lets the first band on the cell's coordinate that covers the cell absorb it
	 * @param cell absorbed cell
	 * @param ix axis: 1 for rows, 0 for columns
	 * @param spans bands per axis and coordinate
	 */
	private void absorbCell(Cell cell, int ix, Map<Integer,LinkedList<Cell>>[] spans)
	{	
		// No cell with replica values has been registered on this axis yet.
		if (spans[ix] == null)
			return;
		int sx = ix == 1 ? cell.getRowIndex() : cell.getColIndex();
		LinkedList<Cell> srcs = spans[ix].get(sx);
		if (srcs == null)
			return;
		for (Cell band : srcs)
		{
			int range = getSpanExtent(band, ix);
			if (ix == 1)
			{
				// Example for rows: a band at row 2 with extent 3 reaches row 5. A cell at row 3
				// with rowSpan 2 also ends at 5, so it is absorbed. The band must also start in an
				// earlier column.
				if (band.getColIndex() < cell.getColIndex() && band.getRowIndex() + range >= cell.getRowIndex() + cell.getRowSpan())
				{
					band.absorb(cell, ix);
					return;
				}
			}
			else
			{
				if (band.getRowIndex() < cell.getRowIndex() && band.getColIndex() + range >= cell.getColIndex() + cell.getColSpan() )
				{
					band.absorb(cell, ix);
					return;
				}					
			}
		}
	}
	/**
	 * Gets the extent of the cell on given axis: the replica size if larger than 1, else the cell's span
	 * @param cell cell to measure
	 * @param ix axis: 1 for rows, 0 for columns
	 * @return extent of the cell
	 */
	private int getSpanExtent(Cell cell, int ix)
	{
		// The replica size wins over the span. Example: replica size 4 on a cell with rowSpan 1
		// gives 4.
		if (cell.getConfig().getSpan() > 1)
			return cell.getConfig().getSpan();
		return ix == 1 ? cell.getRowSpan() : cell.getColSpan();
	}

	public SheetGrid getEvaluator()
	{
		return evaluator;
	}
	
	/**
	 * Gets a value indicating which phase of processing it is from within processing method
	 * @see #evaluate(ScriptContext)
	 */
	public int getPhase()
	{
		return phase;
	}
	
	// --- token replacement / style apply

	@Override
	protected void replaceRefsHook(TemplateResolver resolver)
	{
		// delegate to all cells, rows and columns
		for (List<Cell> row : cells)
		{
			for (Cell cell : row)
			{
				if (cell != null)
					cell.accept(resolver);
			}
		}
		for (RowNode row : rows)
		{
			row.accept(resolver);
		}
		for (ColumnDef row : columns)
		{
			row.accept(resolver);
		}
	}
	
	@Override
	public String toJson(StringBuilder out)
	{
		StringBuilder sb = out != null ? out : new StringBuilder();
		JsonKit.appendKey("rowCount", sb).append(':').append(rowCount).append(',');
		JsonKit.appendKey("colCount", sb).append(':').append(colCount).append(',');
		JsonKit.appendKey("rows", sb).append(':');
			JsonKit.listToJson(rows, sb);
			sb.append(',');
		JsonKit.appendKey("columns", sb).append(':');
			JsonKit.listToJson(columns, sb);
			sb.append(',');
		JsonKit.appendKey("cells", sb).append(':');
			JsonKit.listToJson(cells, sb);
		// When appending to a caller's builder, the result is null. Only keys and values are
		// written, without enclosing braces.
		return out != null ? null : sb.toString();
	}
	

	/**
	 * Inserts new row, handles cell insertion for in-grid scripts.
	 * Does nothing when the index is out of range.
	 * @param rowIndex index to insert the row at
	 */
	public void insertRow(int rowIndex)
	{
		// rowIndex == rowCount is accepted and appends at the end.
		if (rowIndex <= rowCount && rowIndex >= 0)
		{
			List<Cell> cellRow = newCellRow();
			
			if (rowIndex > 0 && rowIndex < rowCount)
			{
				// iterate over the row at the insertion point, extending cells that span over it
				Cell rq;
				for (int k = 0; k < colCount; k += rq.getColSpan() - 1, k++)
				{
					int refRow = rowIndex;
					rq = getCellAt(refRow, k);
					while (rq == null)
					{
						rq = getCellAt(--refRow, k);
					}
					// A cell starting above the insertion point is stretched over the new row.
					// Otherwise the new row gets fresh cells across that cell's width.
					if (rq.getRowIndex() < rowIndex)
					{
						rq.setRowSpan(rq.getRowSpan() + 1);
					}
					else
					{
						if (rq.getColSpan() > 1)
						{
							for (int j = k; j < k + rq.getColSpan(); j++)
								cellRow.set(j, createCell(rowIndex, j));
						}
						else
							cellRow.set(k, createCell(rowIndex, k));
					}
				}
			}
			else
			{
				for (int j = 0; j < colCount; j++)
					cellRow.set(j, createCell(rowIndex, j));
			}

			cells.add(rowIndex, cellRow);
			addRow(rowIndex);
			this.rowCount++;
			// shift rows
			if (rowIndex < this.rowCount - 1)
				shiftWithRefs(rowIndex + 1, 1, true, null);
			rebuildSpanIndex();
		}
	}
	
	/**
	 * Inserts new column, handles cell insertion for in-grid scripts
	 * @param colIndex index to insert the column at
	 */
	public void insertColumn(int colIndex)
	{
		if (colIndex <= colCount && colIndex >= 0)
		{
			if (colIndex > 0 && colIndex < colCount)
			{
				Cell rq;
				for (int k = 0; k < rowCount; k += rq.getRowSpan() - 1, k++)
				{
					int refCol = colIndex;
					rq = getCellAt(k, refCol);
					while (rq == null)
					{
						rq = getCellAt(k, --refCol);
					}
					// A cell starting left of colIndex is widened, and the new slots it covers
					// stay null. Otherwise fresh cells are created.
					boolean nullvalue = rq.getColIndex() < colIndex;
					if (nullvalue)
					{
						rq.setColSpan(rq.getColSpan() + 1);
					}
					
					// The entry is inserted in every row the cell spans at once, which is why k
					// steps past the whole rowSpan.
					if (rq.getRowSpan() > 1)
					{
						for (int j = k; j < k + rq.getRowSpan(); j++)
						{
							List<Cell> row = cells.get(j);
							row.add(colIndex, nullvalue ? null : createCell(j, colIndex));
						}
					}
					else
					{
						List<Cell> row = cells.get(k);
						row.add(colIndex, nullvalue ? null : createCell(k, colIndex));
					}
				}
			}
			else
			{
				for (int k = 0; k < rowCount; k++)
				{
					List<Cell> row = cells.get(k);
					row.add(colIndex, createCell(k, colIndex));
				}
			}

			addColumn(colIndex);
			this.colCount++;
			// shift columns
			if (colIndex < this.colCount - 1)
				shiftWithRefs(colIndex + 1, 1, false, null);
			rebuildSpanIndex();
		}
	}

	private Cell createCell(int rowIndex, int colIndex)
	{
		Cell rq = newCell();
		rq.setRowIndex(rowIndex);
		rq.setColIndex(colIndex);
		rq.setGrid(this);
		return rq;
	}
	
	/**
	 * Removes a row, recording reference changes
	 * @param rowIndex index of the row to remove
	 */
	public void removeRowAt(int rowIndex)
	{
		removeRowsRecording(rowIndex, 1, true);
	}

	/**
	 * Removes a column, recording reference changes
	 * @param colIndex index of the column to remove
	 */
	public void removeColumnAt(int colIndex)
	{
		removeColumnsRecording(colIndex, 1, true);
	}

	@Override
	public ICell getTopLeft(int rowIndex, int colIndex)
	{
		return findCell(rowIndex, colIndex);
	}

	@Override
	public ICell getCell(int rowIndex, int colIndex)
	{
		return getCellAt(rowIndex, colIndex);
	}

	@Override
	public IColumn getColumn(int index)
	{
		return getColumnAt(index);
	}
	@Override
	public IRow getRow(int index)
	{
		return getRowAt(index);
	}

}
