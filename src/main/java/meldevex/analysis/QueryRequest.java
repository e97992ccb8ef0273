package meldevex.analysis;

import meldevex.analy.scope.ScopeList;
import meldevex.analy.scope.IndexGroup;
import meldevex.analysis.result.ResultMeta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One query: section blocks, single filter cells, cell grids, and a mode that selects which task
 * runs.
 */
public class QueryRequest {

	// run a ChunkLoadTask
	public static final int MODE_LIST = 0x00;

	// run a ChunkAnalyseTask
	public static final int MODE_FILTER = 0x01;

	// run a FileAnalyseTask
	public static final int MODE_CELL = 0x02;

	private String name;
	private List<ScopeList> blocks = new ArrayList<ScopeList>();
	private List<IndexGroup> cells = new ArrayList<IndexGroup>();
	private List<CellGrid> groups = new ArrayList<CellGrid>();
	private List<IndexGroup> flatCells = new ArrayList<IndexGroup>();
	private int mode;
	private ResultMeta config;

	// named attributes of the request
	private Map<String, Object> attributes = new HashMap<String, Object>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<ScopeList> getBlocks() {
		return blocks;
	}

	public List<IndexGroup> getCells() {
		return cells;
	}

	public List<CellGrid> getGroups() {
		return groups;
	}

	public List<IndexGroup> getFlatCells() {
		return flatCells;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public ResultMeta getConfig() {
		return config;
	}

	public void setConfig(ResultMeta config) {
		this.config = config;
	}

	public void setAttribute(String key, Object value) {
		this.attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	public void prepare() {
		prepareBlocks();
		flattenGroups();
	}

	/**
	 * merge the scopes of each block
	 */
	private void prepareBlocks() {
		for (ScopeList sl : blocks) {
			sl.mergeScopes();
		}
	}

	/**
	 * Each distinct column is added to flatCells once and takes its position there as its start
	 * index. For grids with columns (A,B) and (A,C), A gets 0, B gets 1 and C gets 2.
	 */
	private void flattenGroups() {
		for (CellGrid grid : groups) {
			if (grid.getColumns() != null) {
				for (IndexGroup cc : grid.getColumns()) {
					if (!containsCell(flatCells, cc)) {
						cc.setStartIndex(flatCells.size());
						flatCells.add(cc);
					}
				}
			}
		}
	}

	/**
	 * whether list contains similar index group
	 */
	private boolean containsCell(List<IndexGroup> dest, IndexGroup target) {
		// Two groups count as the same when their field indexes are equal. A duplicate whose start
		// index is -1 takes the existing group's start index.
		for (IndexGroup cc : dest) {
			if (cc.getFieldIndex() == target.getFieldIndex()) {
				if (target.getStartIndex() == -1) {
					target.setStartIndex(cc.getStartIndex());
				}
				return true;
			}
		}

		return false;
	}
}
