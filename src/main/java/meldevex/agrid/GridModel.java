/*
 * Pivot result grid that records how many leading rows and columns are headers, stored as props hr
 * and hc with default 0. Its factory overrides make the base grid build GridCell, RowModel and
 * ColumnModel objects. toJson serializes it through ModelTrans with a PropTranslator, which
 * shortens index and size names and writes cell data under d.
 */
package meldevex.agrid;

import meldevex.common.grid.Cell;
import meldevex.common.grid.Column;
import meldevex.common.grid.Grid;
import meldevex.common.grid.Row;
import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;

@Model(type = "AGrid")
public class GridModel extends Grid {

	@Prop(name = "hr", defaultValue = "0")
	private int headerRows;
	@Prop(name = "hc", defaultValue = "0")
	private int headerCols;

	public GridModel(int rowCount, int colCount) {
		super(rowCount, colCount);
		this.propsHolder = new GridPropsHolder();
	}

	protected GridCell createCell() {
		return new GridCell();
	}

	protected RowModel createRowModel() {
		return new RowModel();
	}

	protected ColumnModel createColumnModel() {
		return new ColumnModel();
	}

	public int getHeaderRows() {
		return headerRows;
	}

	public void setHeaderRows(int headerRows) {
		this.headerRows = headerRows;
	}

	public int getHeaderCols() {
		return headerCols;
	}

	public void setHeaderCols(int headerCols) {
		this.headerCols = headerCols;
	}

	public String toJson() {
		return ModelTrans.get(new PropTranslator()).toJson(this);
	}

	@Override
	protected Column newColumn() {
		return createColumnModel();
	}

	@Override
	protected Row newRow() {
		return createRowModel();
	}

	@Override
	protected Cell newCell() {
		return createCell();
	}

}
