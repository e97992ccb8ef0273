package meldevex.analysis;

import meldevex.analysis.result.ResultListener;
import meldevex.api.analy.IResult;

/**
 * One cell of a result: its grid, its row and column position, the computed result, and a summary
 * listener. QueryResult.merge reads the summary of every cell once meta is present.
 */
public class ResultCell {

	private CellGrid group;
	private int rowIndex;
	private int colIndex;
	private IResult result;
	private ResultListener summary;

	public ResultCell(IResult result) {
		this.result = result;
	}

	public CellGrid getGroup() {
		return group;
	}

	public void setGroup(CellGrid group) {
		this.group = group;
	}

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

	public IResult getResult() {
		return result;
	}

	public ResultListener getSummary() {
		return summary;
	}

	public void setSummary(ResultListener summary) {
		this.summary = summary;
	}
}
