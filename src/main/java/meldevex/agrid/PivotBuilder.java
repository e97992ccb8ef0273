/*
 * Turns row and column trees of PivotNode into a merged header grid filled with query results.
 * toMatrixList must run first: it numbers the leaves of both trees, pairs every row leaf with
 * every column leaf, records a combination id per pair, derives rowDepth and colDepth, and returns
 * one CellGrid per pair. fillData then expands each node with a payload into one copy per payload
 * entry, lays the row tree across the top and the column tree down the left, and puts result
 * values in the body. sumValues reads that filled grid, so it comes last.
 */
package meldevex.agrid;

import meldevex.analysis.CellGrid;
import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.ResultCell;
import meldevex.analysis.QueryResult;
import meldevex.analysis.TableFactory;
import meldevex.analy.scope.IndexGroup;
import meldevex.common.SmartId;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PivotBuilder {

	private List<PivotNode> rowRoots = new ArrayList<PivotNode>();
	private List<PivotNode> colRoots = new ArrayList<PivotNode>();
	/**
	 * Longest root-to-leaf chain seen in prepareLayout; used as the number of header rows
	 * (rowDepth) and header columns (colDepth), and read by CellVisitor.
	 */
	int rowDepth;
	int colDepth;

	public List<PivotNode> getRowRoots() {
		return rowRoots;
	}

	public List<PivotNode> getColRoots() {
		return colRoots;
	}

	private List<List<PivotNode>> leafPaths;
	private List<PivotNode> flatRows;
	private List<PivotNode> flatCols;

	private SmartId idGenerator = new SmartId(12);
	/**
	 * One id per row-leaf and column-leaf pair, in the same order as leafPaths and the returned
	 * CellGrid list, so an id's position is the matrix index fillData uses in the query results.
	 */
	private ArrayList<Integer> combinationIds = new ArrayList<Integer>();

	public List<CellGrid> toMatrixList(ModelWorkspace modelWorkspace) {
		prepareLayout();
		List<CellGrid> elements = new ArrayList<CellGrid>();
		Payload payload;
		// Each node on the path with a payload adds one IndexGroup; a path with none leaves the
		// matrix without columns.
		for (List<PivotNode> path : leafPaths) {
			CellGrid matrix = new CellGrid();
			ArrayList<IndexGroup> columns = new ArrayList<IndexGroup>();
			for (PivotNode node : path) {
				payload = node.getData();
				if (payload != null) {
					columns.add(TableFactory.fromRequest(modelWorkspace, payload));
				}
			}
			if (columns.size() > 0) {
				matrix.setColumns(columns.toArray(new IndexGroup[] {}));
			}
			elements.add(matrix);
		}
		return elements;
	}

	private void prepareLayout() {
		leafPaths = new ArrayList<List<PivotNode>>();

		// Leaves are numbered by depth-first, left-to-right position; cloning copies these
		// numbers, which is how fillData maps body cells back to pairs.
		flatRows = flattenLeaves(rowRoots);
		assignIndexes(flatRows);
		flatCols = flattenLeaves(colRoots);
		assignIndexes(flatCols);

		List<PivotNode> rowPath;
		List<PivotNode> colPath;
		for (PivotNode rowNode : flatRows) {
			rowPath = ancestorChain(rowNode);
			if (rowDepth < rowPath.size()) {
				rowDepth = rowPath.size();
			}
			for (PivotNode colNode : flatCols) {
				colPath = ancestorChain(colNode);
				if (colDepth < colPath.size()) {
					colDepth = colPath.size();
				}
				// Row chain root first, then column chain; for example, a row leaf under one
				// parent and a column root leaf give a three-node path.
				List<PivotNode> path = new ArrayList<PivotNode>();

				path.addAll(rowPath);
				path.addAll(colPath);
				leafPaths.add(path);
				// fillData recomputes this same id from the expanded leaves' copied key indexes to
				// find the pair's position.
				this.combinationIds.add(idGenerator.getId(rowNode.getKeyIndex(), colNode.getKeyIndex()));

			}
		}
	}

	private List<PivotNode> flattenLeaves(List<PivotNode> nodes) {
		List<PivotNode> result = new ArrayList<PivotNode>();
		for (PivotNode node : nodes) {
			if (!node.hasChildren()) {
				result.add(node);
			} else {
				result.addAll(flattenLeaves(node.getChildren()));
			}
		}
		return result;
	}

	/**
	 * Returns the chain from the topmost ancestor down to the leaf, so its size is the leaf's
	 * depth counting from 1.
	 */
	private List<PivotNode> ancestorChain(PivotNode leaf) {
		LinkedList<PivotNode> path = new LinkedList<PivotNode>();
		PivotNode current = leaf;
		do {
			path.addFirst(current);
			current = current.getParent();
		} while (current != null);

		return path;
	}

	private void assignIndexes(List<PivotNode> group) {
		for (int i = 0; i < group.size(); i++) {
			PivotNode dim = group.get(i);
			dim.setKeyIndex(i);
		}
	}

	private GridModel resultGrid;

	public GridModel getGrid() {
		return resultGrid;
	}

	/**
	 * Leaves of the expanded trees: each row-tree leaf becomes one body column and each
	 * column-tree leaf one body row.
	 */
	private List<PivotNode> leafRows;
	private List<PivotNode> leafCols;
	private List<PivotNode> rowTrees = new ArrayList<PivotNode>();
	private List<PivotNode> colTrees = new ArrayList<PivotNode>();

	private void buildGrid() {
		computeSpans();
		int gridHeaderCols = colDepth;
		int gridHeaderRows = rowDepth;
		// For example, rowDepth 2, colDepth 1, 6 row leaves and 4 column leaves give a 6 by 7 grid
		// whose top-left 2 by 1 block is one corner cell.
		int gridRows = gridHeaderRows + leafCols.size();
		int gridCols = gridHeaderCols + leafRows.size();
		resultGrid = new GridModel(gridRows, gridCols);
		resultGrid.useMerge();
		resultGrid.setHeaderRows(rowDepth);
		resultGrid.setHeaderCols(colDepth);
		GridCell topCorner = new GridCell();
		topCorner.setRowSpan(rowDepth);
		topCorner.setColSpan(colDepth);
		resultGrid.setCell(0, 0, topCorner);

		int yCol;
		int xRow = 0;
		yCol = colDepth;
		for (PivotNode root : rowTrees) {
			fillCells(resultGrid, root, xRow, yCol, true);
			yCol += root.getSpan();
		}
		yCol = 0;
		xRow = rowDepth;
		for (PivotNode root : colTrees) {
			fillCells(resultGrid, root, xRow, yCol, false);
			xRow += root.getSpan();
		}
		// Body cells are clones of one template carrying origin prop 5 set to r, each forced to a
		// 1 by 1 span.
		GridCell tmpl = new GridCell();
		tmpl.setOriginProp(5, "r");
		for (int r = rowDepth; r < gridRows; r++) {
			for (int c = colDepth; c < gridCols; c++) {
				GridCell cell = tmpl.clone();
				cell.setRowSpan(1);
				cell.setColSpan(1);
				resultGrid.setCell(r, c, cell);
			}
		}
	}

	private void computeSpans() {
		for (PivotNode root : rowRoots) {
			expandNode(root, rowTrees, null);
		}
		for (PivotNode root : colRoots) {
			expandNode(root, colTrees, null);
		}
		leafRows = flattenLeaves(rowTrees);
		leafCols = flattenLeaves(colTrees);
		// Spans come from the expanded trees; a header whose payload has two entries, over a child
		// with three, gives two copies spanning three leaves each.
		computeSpanSizes(leafRows);
		computeSpanSizes(leafCols);
	}

	private void computeSpanSizes(List<PivotNode> leaves) {
		for (PivotNode leaf : leaves) {
			// Each leaf adds 1 to every ancestor, so a node's span ends as its leaf count; fresh
			// clones start at 0.
			leaf.setSpan(1);
			PivotNode parent = leaf;
			while ((parent = parent.getParent()) != null) {
				parent.setSpan(parent.getSpan() + 1);
			}
		}
	}

	private void expandNode(PivotNode node, List<PivotNode> list, PivotNode parent) {
		// A node without a payload is kept as is, with its own unexpanded children, rather than
		// cloned.
		if (node.getData() == null) {
			list.add(node);
			return;
		}
		// An intermediate clone: the template's copies hold it, and its copies hold the per-entry
		// nodes; sumValues walks these two levels.
		PivotNode newNode = cloneNode(node);
		int size = node.getData().getCount();
		for (int i = 0; i < size; i++) {
			PivotNode valueNode = cloneNode(newNode);
			valueNode.setDataIndex(i);
			if (parent != null) {
				// Top-level copies keep a null parent, so they act as roots for spans and
				// placement.
				valueNode.setParent(parent);
			}
			list.add(valueNode);
			for (PivotNode child : node.getChildren()) {
				// Children are expanded once under each entry, so a template child collects one
				// intermediate copy per parent entry.
				expandNode(child, valueNode.getChildren(), valueNode);
			}
		}
	}

	private PivotNode cloneNode(PivotNode node) {
		PivotNode copy = new PivotNode();
		copy.setData(node.getData());
		// Copying keyIndex keeps the template leaf's number from prepareLayout on every expanded
		// leaf.
		copy.setKeyIndex(node.getKeyIndex());
		node.addCopy(copy);
		return copy;
	}

	private void fillCells(GridModel grid, PivotNode node, int xRow, int yCol, boolean horizontal) {
		GridCell cell = new GridCell();
		cell.setPivot(node);
		node.setCellRef(cell);
		if (horizontal) {
			cell.setColSpan(node.getSpan());
			// A leaf above the last header row stretches down to the body; with rowDepth 3, a leaf
			// at row 1 spans rows 1 and 2.
			if (!node.hasChildren() && xRow < rowDepth - 1) {
				cell.setRowSpan(rowDepth - xRow);
			}
		} else {
			cell.setRowSpan(node.getSpan());
			if (!node.hasChildren() && yCol < colDepth - 1) {
				cell.setColSpan(colDepth - yCol);
			}
		}
		cell.setData(node.getValue());
		String drill = node.getDrillLabel();
		if (drill != null) {
			// Both strings are escaped before being placed inside quoted JavaScript arguments for
			// cell property 9.
			cell.setProp(9, "drillAnaly('" + escapeJs(node.getData().getName()) + "', '" + escapeJs(drill) + "');");
		}
		grid.setCell(xRow, yCol, cell);
		if (node.hasChildren()) {
			for (PivotNode child : node.getChildren()) {
				if (horizontal) {
					// Children start below this cell's rows and sit side by side, each shifted by
					// the spans of the siblings before it.
					fillCells(grid, child, xRow + cell.getRowSpan(), yCol, horizontal);
					yCol += child.getSpan();
				} else {
					fillCells(grid, child, xRow, yCol + cell.getColSpan(), horizontal);
					xRow += child.getSpan();
				}
			}
		}
	}

	/**
	 * Replaces control characters, quotes, backslash, angle brackets, ampersand and the line and
	 * paragraph separators with a backslash-u escape of four hex digits, so an apostrophe becomes
	 * backslash u0027 and cannot close the quoted literal; null becomes the text null.
	 */
	private static String escapeJs(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < 0x20 || ch == '\'' || ch == '"' || ch == '\\' || ch == '<' || ch == '>' || ch == '&'
					|| ch == '\u2028' || ch == '\u2029') {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	public void fillData(QueryResult results, String dataformat) {
		buildGrid();
		// The grid is built before this check, so the headers exist even without results.
		if (results == null || results.getCells() == null) {
			return;
		}
		int[] currentInstance = new int[combinationIds.size()]; // current used
																// instance of
																// each matrix
		PivotNode row;
		PivotNode col;
		int matrixIndex;
		ResultCell resultCell;
		for (int r = 0; r < leafRows.size(); r++) {
			row = leafRows.get(r);
			for (int c = 0; c < leafCols.size(); c++) {
				col = leafCols.get(c);
				// Because each expanded leaf keeps its template leaf's keyIndex, this finds the
				// pair's matrix. currentInstance then hands out that matrix's result cells in
				// turn: a two-entry row payload over a three-entry column payload gives six body
				// cells, which take results 0 to 5 in loop order, with row leaves outer.
				matrixIndex = combinationIds.indexOf(idGenerator.getId(row.getKeyIndex(), col.getKeyIndex()));
				resultCell = results.getCells()[matrixIndex][currentInstance[matrixIndex]++];
				// Row-tree leaf r is a grid column and column-tree leaf c is a grid row, both
				// offset past the headers.
				resultGrid.getCell(c + rowDepth, r + colDepth).setData(resultCell.getResult().getData(dataformat));
			}
		}
		visitCells();
	}

	private void visitCells() {
		CellVisitor visitor = new CellVisitor(this);
		resultGrid.forEachCell(visitor);
	}

	/**
	 * Call this only after fillData, because it walks the copies that expansion created. Only
	 * payloads of value type 0 or 1 count. Non-numeric cells are skipped. With xway the payload is
	 * a row dimension across the top, and the body columns under each header are summed over the
	 * grid rows given; otherwise it is a column dimension down the left, and the body rows beside
	 * each header are summed over the grid columns given. A null rows array means all of them.
	 */
	public double[] sumValues(Payload data, int[] rows, boolean xway) {
		// One total per label of the given payload, matched by label text.
		double dresult[] = new double[data.getLabels().size()];
		PivotNode root;
		if (xway) {
			root = this.findNode(this.rowRoots, data);
		} else {
			root = this.findNode(this.colRoots, data);
		}
		Payload columnPayload;
		// A template nested under another dimension has one intermediate copy per parent entry,
		// and their totals add into the same slot.
		for (PivotNode copy : root.getCopies()) {
			for (PivotNode leaf : copy.getCopies()) {
				columnPayload = leaf.getData();
				if (columnPayload.getValueType() != 0
						&& columnPayload.getValueType() != 1) {
					continue;
				}
				// Only the first equal label in data receives this header's sum.
				String selector = columnPayload.getLabels().get(leaf.getDataIndex());
				int xsize = data.getLabels().size();
				for (int ix = 0; ix < xsize; ix++) {
					if (data.getLabels().get(ix).equals(selector)) {
						double sum = 0;
						GridCell cell = leaf.getCellRef();
						// The header cell's span covers grid columns when xway and grid rows
						// otherwise.
						int topCol = xway ? cell.getColIndex() : cell.getRowIndex();
						int bottomCol = topCol + (xway ? cell.getColSpan() : cell.getRowSpan());
						for (int c = topCol; c < bottomCol; c++) {
							if (rows == null) {
								// Without rows, the whole body range is used: below the rowDepth
								// header rows for xway, and right of the colDepth header columns
								// otherwise.
								int topRow = xway ? rowDepth : colDepth;
								int bottomRow = topRow + (xway ? leafCols.size() : leafRows.size());
								for (int i = topRow; i < bottomRow; i++) {
									Object value = (xway ? resultGrid.getCell(i, c) : resultGrid.getCell(c, i)).getData();
									if (value instanceof Number) {
										sum += ((Number) value).doubleValue();
									}
								}
							} else {
								// The given indexes are used as grid positions as they stand, so
								// they must already include the header offset.
								for (int i : rows) {
									Object value = (xway ? resultGrid.getCell(i, c) : resultGrid.getCell(c, i)).getData();
									if (value instanceof Number) {
										sum += ((Number) value).doubleValue();
									}
								}
							}
						}
						dresult[ix] += sum;
						break;
					}
				}
			}
		}
		return dresult;
	}

	/**
	 * Depth-first search of the template trees for the first node whose payload has this name;
	 * nodes without a payload are skipped, but their children are searched. Returns null when
	 * nothing matches.
	 */
	private PivotNode findNode(List<PivotNode> nodes, Payload payload) {
		String name = payload.getName();
		for (PivotNode node : nodes) {
			if (node.getData() != null) {
				if (node.getData().getName().equals(name)) {
					return node;
				}
			}
			PivotNode cnode = this.findNode(node.getChildren(), payload);
			if (cnode != null) {
				return cnode;
			}
		}
		return null;
	}

}
