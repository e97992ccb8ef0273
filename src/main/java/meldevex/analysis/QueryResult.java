package meldevex.analysis;

import meldevex.analy.scope.IndexGroup;
import meldevex.analysis.result.ResultListener;
import meldevex.analysis.result.ResultMeta;

import java.util.Arrays;

/**
 * store result from queries
 */
public class QueryResult {

	private ResultCell[][] cells;
	private IndexGroup[] labels;
	private ResultMeta meta;
	private ResultListener stats;

	public ResultCell[][] getCells() {
		return cells;
	}

	public void setCells(ResultCell[][] cells) {
		this.cells = cells;
	}

	public IndexGroup[] getLabels() {
		return labels;
	}

	public void setLabels(IndexGroup[] labels) {
		this.labels = labels;
	}

	public ResultMeta getMeta() {
		return meta;
	}

	public void setMeta(ResultMeta meta) {
		this.meta = meta;
	}

	public ResultListener getStats() {
		return stats;
	}

	/**
	 * add result-set into this result-set incremental
	 */
	public QueryResult merge(QueryResult other) {
		// The first merge copies only the outer array, so its rows are shared with other. Later
		// merges add data cell by cell, which requires both sets to have the same shape.
		if (this.cells == null || this.cells.length == 0) {
			this.cells = Arrays.copyOf(other.cells, other.cells.length);
		} else {
			for (int i = 0; i < this.cells.length; i++) {
				for (int j = 0; j < this.cells[i].length; j++) {
					this.cells[i][j].getResult().sumDatas(other.cells[i][j].getResult());
				}
			}
		}

		// Meta and stats come from the first result that carries meta. On each such merge, the
		// summaries of all the merged set's cells are appended to stats.
		if (other.meta != null) {
			if (this.meta == null) {
				this.meta = other.meta;
				this.stats = new ResultListener(this.meta);
			}

			for (int i = 0; i < other.cells.length; i++) {
				for (int j = 0; j < other.cells[i].length; j++) {
					this.stats.getEntries().addAll(other.cells[i][j].getSummary().getEntries());
				}
			}
		}
		return this;
	}
}
