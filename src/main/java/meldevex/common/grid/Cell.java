/*
 * A grid cell: a zero-based position, a row and column span, and a data value with optional
 * display text. A cell whose span exceeds one heads a merged block. Grid stores such a cell at the
 * block's top-left position and null at the covered positions. Grid assigns the position and the
 * owning grid in setCell and adjusts the position through move when rows or columns are inserted
 * or removed.
 */
package meldevex.common.grid;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(description = "cell")
public class Cell extends GridElement implements ICell {

	// ==================== properties ====================

	@Prop(name = "rowIndex")
	private int rowIndex;

	@Prop(name = "colIndex")
	private int colIndex;

	@Prop(name = "rowSpan", defaultValue="1")
	private int rowSpan = 1;

	@Prop(name = "colSpan", defaultValue="1")
	private int colSpan = 1;

	/**
	 * The raw value; getView shows its toString when no explicit view is set.
	 */
	private Object data;

	private String view;

	private Cell src;

	// ==================== ICell ====================

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	/**
	 * Adds deltas rather than setting the position; Grid passes negative deltas after removals.
	 */
	public void move(int row, int col) {
		this.rowIndex += row;
		this.colIndex += col;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public boolean span() {
		// True when either span exceeds one; the non-short-circuit | gives the same result as ||
		// here.
		return this.rowSpan > 1 | this.colSpan > 1;
	}

	// first row, first col, last row, last col
	public int[] getRectangle() {
		// The last indices are inclusive: rowIndex 2 with rowSpan 3 covers rows 2 to 4, so the
		// third element is 4.
		return new int[] { rowIndex, colIndex, rowIndex + rowSpan - 1, colIndex + colSpan - 1 };
	}

	// ==================== view ====================

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getView() {
		// Precedence: the explicit view, then data.toString(), then the empty string.
		return view != null ? view : (data != null ? data.toString() : "");
	}

	public void setView(String view) {
		this.view = view;
	}

	public Cell getSrc() {
		return src;
	}

	public void setSrc(Cell src) {
		this.src = src;
	}
}
