package meldevex.analysis.task;

import meldevex.analy.io.DataBlock;
import meldevex.analy.scope.FilterValues;
import meldevex.analy.scope.IndexGroup;
import meldevex.analy.scope.IndexScope;
import meldevex.analysis.CellGrid;
import meldevex.analysis.DataRecord;
import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.QueryRequest;
import meldevex.analysis.ResultCell;
import meldevex.analysis.QueryResult;
import meldevex.analysis.result.ResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

/**
 * 分析任务的共用部分：选取请求的记录区间，建立结果集，按过滤条件检查记录并累加到各结果单元。
 * 根任务（root = true）按请求的名称找到工作区，每个记录块（或数据块）分出一个子任务；子任务的结果集
 * 合并到根任务的结果集。
 */
abstract class AnalyseTask extends RecursiveTask<QueryResult> {
	private static final long serialVersionUID = 1L;

	protected boolean root;
	protected QueryRequest request;
	protected ModelWorkspace workspace;

	AnalyseTask(boolean root) {
		this.root = root;
	}

	public void setRequest(QueryRequest request) {
		this.request = request;
	}

	/**
	 * Runs the sub tasks on this task's request and workspace and merges their result sets into a
	 * new one.
	 */
	protected QueryResult mergeAll(List<? extends AnalyseTask> tasks) {
		for (AnalyseTask task : tasks) {
			task.request = request;
			task.workspace = workspace;
		}
		QueryResult result = newResult();
		for (AnalyseTask task : invokeAll(tasks))
			result.merge(task.join());
		return result;
	}

	/**
	 * The request's record scopes: null when it has no blocks, otherwise the scopes of the first
	 * block intersected with those of every other block, so that each block narrows the records.
	 */
	static List<IndexScope> selectScopes(QueryRequest request) {
		if (request.getBlocks().size() == 0)
			return null;
		List<IndexScope> scopes = request.getBlocks().get(0).getScopes();
		for (int i = 1; i < request.getBlocks().size(); i++) {
			List<IndexScope> other = request.getBlocks().get(i).getScopes();
			List<IndexScope> common = new ArrayList<IndexScope>();
			for (IndexScope s1 : scopes) {
				for (IndexScope s2 : other) {
					long begin = Math.max(s1.getBegin(), s2.getBegin());
					long end = Math.min(s1.getEnd(), s2.getEnd());
					if (s1.getStoreId().equals(s2.getStoreId()) && begin < end)
						common.add(new IndexScope(s1.getStoreId(), begin, end));
				}
			}
			scopes = common;
		}
		return scopes;
	}

	/**
	 * Every data block of the workspace when the request has no blocks; otherwise one block per
	 * selected scope, limited to the records in the file.
	 */
	static List<DataBlock> selectBlocks(ModelWorkspace workspace, QueryRequest request) {
		List<IndexScope> scopes = selectScopes(request);
		if (scopes == null)
			return workspace.getBases();

		List<DataBlock> blocks = new ArrayList<DataBlock>();
		for (IndexScope scope : scopes) {
			DataBlock block = workspace.getBase(scope.getStoreId());
			if (block != null) {
				block.setStart(scope.getBegin());
				block.setEnd(Math.min(block.getEnd(), scope.getEnd()));
				blocks.add(block);
			}
		}
		return blocks;
	}

	/**
	 * One cell per row of each grid of the request, holding a new result of the model. A grid
	 * without columns has one row, which every accepted record adds to. As ResultBuilder reads
	 * them, a grid of two or more columns has the first column's filters as rows, and a grid of one
	 * column is a single row. Sub tasks also collect the per-cell details when the request has a
	 * ResultMeta.
	 */
	protected QueryResult newResult() {
		List<CellGrid> grids = request.getGroups();
		ResultCell[][] cells = new ResultCell[grids.size()][];
		for (int g = 0; g < cells.length; g++) {
			CellGrid grid = grids.get(g);
			int stride = grid.getColumns() != null && grid.getColumns().length > 1 ? grid.getStrides()[0] : grid.getRowCount();
			cells[g] = new ResultCell[grid.getRowCount()];
			for (int r = 0; r < cells[g].length; r++) {
				ResultCell cell = new ResultCell(workspace.getAnalyModel().newAnalyResult());
				cell.setGroup(grid);
				cell.setRowIndex(r / stride);
				cell.setColIndex(r % stride);
				if (!root && request.getConfig() != null)
					cell.setSummary(new ResultListener(request.getConfig()));
				cells[g][r] = cell;
			}
		}

		QueryResult result = new QueryResult();
		result.setCells(cells);
		result.setLabels(request.getFlatCells().toArray(new IndexGroup[0]));
		if (!root)
			result.setMeta(request.getConfig());
		return result;
	}

	/**
	 * A record with the model's bitmap words and a new data item, to be filled by readFrom.
	 */
	protected DataRecord newRecord() {
		return new DataRecord(workspace.getModel().getBitmapSize(), workspace.getAnalyModel().newDataItem());
	}

	/**
	 * Adds the record to every grid row it satisfies, when it passes the request's cells. A grid
	 * whose columns were never set has its single row; one set to no columns has no rows.
	 */
	protected void analyse(QueryResult result, DataRecord record, String storeId, long position) {
		if (!accept(record))
			return;

		for (int g = 0; g < request.getGroups().size(); g++) {
			IndexGroup[] columns = request.getGroups().get(g).getColumns();
			if (columns == null) {
				add(result.getCells()[g][0], record, storeId, position);
			} else if (columns.length > 0) {
				addRows(result.getCells()[g], columns, request.getGroups().get(g).getStrides(), 0, 0, record, storeId, position);
			}
		}
	}

	/**
	 * A record passes every cell of the request; an option, range or value list cell passes when
	 * any of its filters does.
	 */
	private boolean accept(DataRecord record) {
		for (IndexGroup cell : request.getCells()) {
			if (cell.getFilters().length == 0)
				continue;
			boolean passed = false;
			for (FilterValues fv : cell.getFilters()) {
				if (check(fv, record)) {
					passed = true;
					break;
				}
			}
			if (!passed)
				return false;
		}
		return true;
	}

	/**
	 * Walks the columns in order; the row index is the sum of each matched filter's position times
	 * the column's stride. An active (single selection) column stops at its first match.
	 */
	private void addRows(ResultCell[] cells, IndexGroup[] columns, int[] strides, int c, int row, DataRecord record, String storeId,
			long position) {
		if (c == columns.length) {
			add(cells[row], record, storeId, position);
			return;
		}
		FilterValues[] filters = columns[c].getFilters();
		for (int f = 0; f < filters.length; f++) {
			if (check(filters[f], record)) {
				addRows(cells, columns, strides, c + 1, row + f * strides[c], record, storeId, position);
				if (columns[c].isActive())
					break;
			}
		}
	}

	private void add(ResultCell cell, DataRecord record, String storeId, long position) {
		cell.getResult().sumDatas(record.getItem());
		if (cell.getSummary() != null)
			cell.getSummary().addRecord(storeId, position);
	}

	/**
	 * The filter kinds are those TableFactory builds: 0 option bit, 1 range, 2 value list. The
	 * data item checks get the field index the filter's column was built for.
	 */
	static boolean check(FilterValues fv, DataRecord record) {
		switch (fv.getIndex()) {
		case FilterValues.KIND_NONE: // 按选项位过滤
			return (record.getValues()[fv.getBitWord()] & fv.getBitMask()) != 0;
		case FilterValues.KIND_SCOPE: // 按范围过滤
			return record.getItem().checkScopeFilter(fv, fv.getGroupIndex());
		case FilterValues.KIND_LIST: // 按包含值过滤
			return record.getItem().checkListFilter(fv, fv.getGroupIndex());
		}
		return false;
	}
}
