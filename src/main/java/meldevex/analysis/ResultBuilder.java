/*
 * Turns an analysis template into a rendered table. Template filters become request blocks or cell
 * columns, the data grid becomes pivot headers whose grids join the request, and each chart adds
 * one more grid. The request runs in cell mode in this process, its results fill the pivot, and
 * chart cells are copied into value matrices for the writer.
 */
package meldevex.analysis;

import meldevex.analy.scope.IndexGroup;
import meldevex.analy.scope.ScopeList;
import meldevex.analysis.model.Group;
import meldevex.analysis.model.Index;
import meldevex.analysis.model.Item;
import meldevex.analysis.model.AnalyTree;
import meldevex.analysis.model.AnalyTheme;
import meldevex.analysis.model.Section;
import meldevex.analy.model.AnalyStatDimension;
import meldevex.analy.model.AnalyChart;
import meldevex.analy.model.AnalyFilter;
import meldevex.analy.model.AnalyTemplate;
import meldevex.analysis.output.TableWriter;
import meldevex.agrid.PivotNode;
import meldevex.agrid.PivotBuilder;
import meldevex.agrid.Payload;
import meldevex.common.StrKit;

import java.util.ArrayList;
import java.util.List;

public class ResultBuilder {

	public static String buildTable(AnalyTemplate template, String modelName, String xlsTemplate) {
		// The workspace must already be registered under modelName; xlsTemplate names a theme in
		// the model extension whose option lists fill axes that list no items.
		ModelWorkspace workspace = WorkspaceRegistry.getInstance().get(modelName);
		AnalyTheme overrides = null;
		if (StrKit.notBlank(xlsTemplate)) {
			overrides = workspace.getModel().getExt().findTheme(xlsTemplate);
		}

		QueryRequest request = new QueryRequest();
		request.setMode(QueryRequest.MODE_CELL);
		request.setName(workspace.getModelName());

		for (AnalyFilter s : template.getFilters()) {
			// Each filter with a value adds one restriction: an index with matching sections adds
			// a merged scope block, an extension option adds a column with the matching item's
			// value, and any other id adds a column with the raw value. Index filters with no
			// matching section add nothing.
			if (s.getValue() == null) continue;

			String group = s.getId();
			Index index = workspace.getIndex(group);
			if (index != null) {
				List<Section> sections = index.findItemsById(s.getValue());
				if (sections.size() > 0) {
					ScopeList sl = TableFactory.mergeSections(workspace, sections.toArray(new Section[0]));
					request.getBlocks().add(sl);
				}
			} else if (hasExtOption(workspace, group)) {
				Group g = workspace.getModel().getExt().findExtOption(group);
				if (g != null) {
					Item item = g.findItem(s.getValue());
					if (item != null) {
						IndexGroup control = TableFactory.column(workspace, group, item.getValue());
						request.getCells().add(control);
					}
				}
			} else {
				IndexGroup column = TableFactory.column(workspace, group, s.getValue());
				request.getCells().add(column);
			}
		}

		PivotBuilder headers = null;
		int measureBoundary = 0;
		if (template.getDataGrid() != null) {
			headers = new PivotBuilder();
			fillNodes(template.getDataGrid().getTop(), headers.getRowRoots(), workspace, overrides, template);
			fillNodes(template.getDataGrid().getLeft(), headers.getColRoots(), workspace, overrides, template);

			request.getGroups().addAll(headers.toMatrixList(workspace));
			// Pivot grids come first in getGroups, so chart i's grid and result row sit at index
			// measureBoundary + i; with 3 pivot grids chart 0 is at 3.
			measureBoundary = request.getGroups().size();
		}

		if (template.getCharts().size() > 0) {
			addSelections(request, template, workspace, overrides);
		}

		// execute runs in the current thread and blocks until the fork-join task ends; no socket
		// is used.
		RequestServer server = new RequestServer();
		QueryResult resultSet = server.execute(request);
		TableWriter writer = new TableWriter();
		writer.setTemplate(template);

		if (headers != null) {
			headers.fillData(resultSet, template.getDataGrid().getDataId());
			writer.addHeaders(headers.getGrid());
		}

		if (template.getCharts().size() > 0 && resultSet.getCells() != null) {
			for (int i = 0; i < template.getCharts().size(); i++) {
				String measure = template.getCharts().get(i).getDataId();
				double[][] values = null;
				CellGrid cellGrid = request.getGroups().get(measureBoundary + i);
				// Two axes give a category-by-series matrix, one axis a single row; cells are read
				// row by row, so with 2 categories and 3 series cell 4 lands in values[1][1].
				if (cellGrid.getColumns().length > 1) {
					values = new double[cellGrid.getColumns()[0].getFilters().length][cellGrid.getColumns()[1].getFilters().length];
				} else {
					values = new double[1][cellGrid.getColumns()[0].getFilters().length];
				}

				ResultCell[] row = resultSet.getCells()[measureBoundary + i];
				int cellIdx = 0;
				for (int r = 0; r < values.length; r++) {
					for (int c = 0; c < values[r].length; c++) {
						values[r][c] = row[cellIdx++].getResult().getData(measure);
					}
				}
				writer.addValues(values);
			}
		}

		return writer.render();
	}

	private static void fillNodes(List<AnalyStatDimension> nodes, List<PivotNode> headers, ModelWorkspace workspace, AnalyTheme overrides, AnalyTemplate template) {
		if (nodes.size() == 0) {
			// An axis with no dimensions still gets one empty root node, so each side of the pivot
			// has a root.
			headers.add(new PivotNode());
		} else {
			appendNodes(nodes, headers, workspace, overrides, template);
		}
	}

	/**
	 * The parent is either the top-level header list or a PivotNode. A header built for any other
	 * parent type is attached nowhere.
	 */
	private static void appendNodes(List<AnalyStatDimension> nodes, Object parent, ModelWorkspace workspace, AnalyTheme overrides, AnalyTemplate template) {
		for (AnalyStatDimension n : nodes) {
			PivotNode header = new PivotNode(makePayload(n, workspace, overrides, template));

			if (parent instanceof List) {
				((List<PivotNode>) parent).add(header);
			} else if (parent instanceof PivotNode) {
				((PivotNode) parent).addChild(header);
			}

			// Children are added depth first under the header just built, keeping the template's
			// order.
			if (n.getChildren() != null) {
				appendNodes(n.getChildren(), header, workspace, overrides, template);
			}
		}
	}

	private static Payload makePayload(AnalyStatDimension node, ModelWorkspace workspace, AnalyTheme overrides, AnalyTemplate template) {
		Payload payload = null;
		String group = node.getId();
		List<String> values = node.getItems();
		// Tree axes list nodes from the model's tree: with items, each named node itself; without
		// items, the children of the node chosen by the first filter with this id, or of the root
		// when no such filter exists or its value is null.
		if (node.isTree()) {
			// build tree
			AnalyTree n = workspace.getModel().getExt().findTree(group);
			List<AnalyTree> children = null;
			if (values == null || values.size() == 0) {
				// start below the selector's value for this group, if one is set
				String nvalue = null;
				for (AnalyFilter s : template.getFilters()) {
					if (s.getId().equals(group)) {
						nvalue = s.getValue();
						break;
					}
				}

				if (nvalue == null) {
					children = n.getChildren();
				} else {
					children = n.findById(nvalue).getChildren();
				}
			} else {
				children = new ArrayList<AnalyTree>();
				for (String value : values) {
					children.add(n.findById(value));
				}
			}
			payload = TableFactory.nodeRecords(workspace, group, children);
		} else {
			String[] options;
			// Plain axes take options from the node's items, else from the theme's list for this
			// group, else none; groups with extension options build item records, others load
			// options.
			if (values != null && values.size() != 0) {
				options = values.toArray(new String[0]);
			} else if (overrides != null && overrides.getIndOptions().containsKey(group)) {
				options = overrides.getIndOptions().get(group).toArray(new String[0]);
			} else {
				options = new String[0];
			}
			if (hasExtOption(workspace, group)) {
				payload = TableFactory.itemRecords(workspace, group, options);
			} else {
				payload = TableFactory.loadOptions(workspace, group, options);
			}
		}
		return payload;
	}

	private static void addSelections(QueryRequest request, AnalyTemplate template, ModelWorkspace workspace, AnalyTheme overrides) {
		for (AnalyChart m : template.getCharts()) {
			List<IndexGroup> cols = new ArrayList<IndexGroup>();
			// Each measure gets one grid with its row axis and an optional column axis, in the
			// order of template.getCharts(), which buildTable depends on.
			cols.add(TableFactory.fromRequest(workspace, makePayload(m.getCategories(), workspace, overrides, template)));
			if (m.getSeries() != null) {
				cols.add(TableFactory.fromRequest(workspace, makePayload(m.getSeries(), workspace, overrides, template)));
			}

			CellGrid cellGrid = new CellGrid();
			cellGrid.setColumns(cols.toArray(new IndexGroup[cols.size()]));
			request.getGroups().add(cellGrid);
		}

	}

	/**
	 * whether the model has extension options (ranges) for the given group
	 */
	private static boolean hasExtOption(ModelWorkspace workspace, String group) {
		return workspace.getModel().getExt().findExtOption(group) != null;
	}
}
