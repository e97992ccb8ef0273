package meldevex.analysis;

import meldevex.analy.scope.IndexGroup;
import meldevex.analy.scope.ScopeList;
import meldevex.analysis.model.Group;
import meldevex.analysis.model.Index;
import meldevex.analysis.model.Item;
import meldevex.analysis.model.Node2;
import meldevex.analysis.model.Overrides;
import meldevex.analysis.model.Section;
import meldevex.analysis.model.template.Axis;
import meldevex.analysis.model.template.Measure;
import meldevex.analysis.model.template.Selector;
import meldevex.analysis.model.template.Template;
import meldevex.analysis.output.TableWriter;
import meldevex.analysis.payload.Header;
import meldevex.analysis.payload.Headers;
import meldevex.analysis.payload.Payload;
import meldevex.common.StrKit;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a rendered table from a template. Selectors become request filters, layout axes become
 * header grids, and measures become cell grids that are read back in order.
 */
public class ResultBuilder {

	public static String buildTable(Template template, String modelName, String xlsTemplate) {
		ModelWorkspace workspace = WorkspaceRegistry.getInstance().get(modelName);
		Overrides overrides = null;
		if (StrKit.notBlank(xlsTemplate)) {
			overrides = workspace.getModel().getDictionary().getOverrides(xlsTemplate);
		}

		QueryRequest request = new QueryRequest();
		request.setMode(QueryRequest.MODE_CELL);
		request.setName(workspace.getModelName());

		// A selector with no value adds no filter. An indexed group adds its sections as a block.
		// A group whose dimension has ranges is looked up as a dictionary item and filters on the
		// item's value. Any other group filters on the raw value.
		for (Selector s : template.getSelectors()) {
			if (s.getValue() == null) continue;

			String group = s.getName();
			Index index = workspace.getIndex(group);
			if (index != null) {
				List<Section> sections = index.getSections(s.getValue());
				if (sections.size() > 0) {
					ScopeList sl = TableFactory.fromSections(workspace, sections.toArray(new Section[0]));
					request.getBlocks().add(sl);
				}
			} else if (hasData(workspace, group)) {
				Group g = workspace.getModel().getDictionary().getGroup(group);
				if (g != null) {
					Item item = g.getItem(s.getValue());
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

		Headers headers = null;
		int measureBoundary = 0;
		if (template.getLayout() != null) {
			headers = new Headers();
			fillNodes(template.getLayout().getRowAxes(), headers.getRows(), workspace, overrides, template);
			fillNodes(template.getLayout().getColumnAxes(), headers.getColumns(), workspace, overrides, template);

			request.getGroups().addAll(headers.buildGrids(workspace));
			// The header grids fill the first entries of the request's groups, and the measure
			// grids are appended after them. With 3 header grids and 2 measures, the measures sit
			// at 3 and 4.
			measureBoundary = request.getGroups().size();
		}

		if (template.getMeasures().size() > 0) {
			// This must run after the header grids are added, so that measure i lands at
			// measureBoundary + i.
			addSelections(request, template, workspace, overrides);
		}

		RequestServer server = new RequestServer();
		ResultSet2 resultSet = server.execute(request);
		TableWriter writer = new TableWriter();
		writer.setTemplate(template);

		if (headers != null) {
			headers.fill(resultSet, template.getLayout().getOptions());
			writer.addHeaders(headers.getOutput());
		}

		if (template.getMeasures().size() > 0 && resultSet.getCells() != null) {
			for (int i = 0; i < template.getMeasures().size(); i++) {
				String measure = template.getMeasures().get(i).getDataName();
				double[][] values = null;
				CellGrid cellGrid = request.getGroups().get(measureBoundary + i);
				// Two columns give a row-by-column matrix. With 4 row filters and 3 column
				// filters, 12 cells are read in row-major order. One column gives a single row.
				if (cellGrid.getColumns().length > 1) {
					values = new double[cellGrid.getColumns()[0].getFilters().length][cellGrid.getColumns()[1].getFilters().length];
				} else {
					values = new double[1][cellGrid.getColumns()[0].getFilters().length];
				}

				// The result rows follow the order of the request's groups, so the same offset
				// selects this measure's cells.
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

	private static void fillNodes(List<Axis> nodes, List<Header> headers, ModelWorkspace workspace, Overrides overrides, Template template) {
		// An axis side with no entries still gets one empty header, so that side has a single
		// slot.
		if (nodes.size() == 0) {
			headers.add(new Header());
		} else {
			appendNodes(nodes, headers, workspace, overrides, template);
		}
	}

	/**
	 * The parent is either the top-level header list or a Header. A header built for any other
	 * parent type is attached nowhere.
	 */
	private static void appendNodes(List<Axis> nodes, Object parent, ModelWorkspace workspace, Overrides overrides, Template template) {
		for (Axis n : nodes) {
			Header header = new Header(makeNode(n, workspace, overrides, template));

			if (parent instanceof List) {
				((List<Header>) parent).add(header);
			} else if (parent instanceof Header) {
				((Header) parent).addChild(header);
			}

			if (n.getChildren() != null) {
				appendNodes(n.getChildren(), header, workspace, overrides, template);
			}
		}
	}

	private static Payload makeNode(Axis node, ModelWorkspace workspace, Overrides overrides, Template template) {
		Payload payload = null;
		String group = node.getName();
		List<String> values = node.getValues();
		if (node.isTree()) {
			// build tree
			Node2 n = workspace.getModel().getDictionary().getTree(group);
			List<Node2> children = null;
			if (values == null || values.size() == 0) {
				// start below the selector's value for this group, if one is set
				String nvalue = null;
				for (Selector s : template.getSelectors()) {
					if (s.getName().equals(group)) {
						nvalue = s.getValue();
						break;
					}
				}

				// Without a selector value, the tree's top-level children are used.
				if (nvalue == null) {
					children = n.getChildren();
				} else {
					children = n.getChild(nvalue).getChildren();
				}
			} else {
				children = new ArrayList<Node2>();
				for (String value : values) {
					children.add(n.getChild(value));
				}
			}
			payload = TableFactory.nodeRecords(workspace, group, children);
		} else {
			String[] options;
			// Options come from the axis's own values first, then from the overrides for the
			// group, and otherwise are empty.
			if (values != null && values.size() != 0) {
				options = values.toArray(new String[0]);
			} else if (overrides != null && overrides.getValueMap().containsKey(group)) {
				options = overrides.getValueMap().get(group).toArray(new String[0]);
			} else {
				options = new String[0];
			}
			if (hasData(workspace, group)) {
				payload = TableFactory.itemRecords(workspace, group, options);
			} else {
				payload = TableFactory.loadOptions(workspace, group, options);
			}
		}
		return payload;
	}

	private static void addSelections(QueryRequest request, Template template, ModelWorkspace workspace, Overrides overrides) {
		for (Measure m : template.getMeasures()) {
			List<IndexGroup> cols = new ArrayList<IndexGroup>();
			// Each measure gets one grid with its row axis and an optional column axis, in the
			// order of template.getMeasures(), which buildTable depends on.
			cols.add(TableFactory.fromRequest(workspace, makeNode(m.getRowAxis(), workspace, overrides, template)));
			if (m.getColumnAxis() != null) {
				cols.add(TableFactory.fromRequest(workspace, makeNode(m.getColumnAxis(), workspace, overrides, template)));
			}

			CellGrid cellGrid = new CellGrid();
			cellGrid.setColumns(cols.toArray(new IndexGroup[cols.size()]));
			request.getGroups().add(cellGrid);
		}

	}

	/**
	 * whether the model's dimension for the given group has ranges
	 */
	private static boolean hasData(ModelWorkspace workspace, String group) {
		return workspace.getModel().getDimension(group).getRanges() != null;
	}
}
