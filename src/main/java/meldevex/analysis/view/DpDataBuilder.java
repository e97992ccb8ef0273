/*
 * Builds the JSON for one dropdown: it looks up the workspace and id from uiParams and writes the
 * first matching source through the UI adapter.
 */
package meldevex.analysis.view;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.WorkspaceRegistry;
import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.model.Group;
import meldevex.analysis.model.Index;
import meldevex.analysis.model.ModelSpec;
import meldevex.analysis.model.AnalyTree;
import meldevex.analysis.trans.AdapterTypes;
import meldevex.common.model.ModelTrans;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下拉选择数据：uiParams的"project"为工作区名，"id"为指标（或索引）名。依次取同名索引的各区间、
 * 该指标的分析树节点、扩展选项项或选项，取值都是过滤条件（AnalyFilter.value）可用的值。
 */
public class DpDataBuilder {

	public String build(Map<String, Object> uiParams) {
		ModelWorkspace workspace = WorkspaceRegistry.getInstance().get((String) uiParams.get("project"));
		String id = (String) uiParams.get("id");
		ModelSpec model = workspace.getModel();

		Object data;
		Index index = workspace.getIndex(id);
		AnalyTree tree = model.getExt().findTree(id);
		Group group = model.getExt().findExtOption(id);
		FieldSpec field = model.findIndication(id);
		// The order settles names found in several places: an index wins over a tree, then an
		// extension option, then an indicator with options; when none matches, an empty list is
		// written as [].
		if (index != null) {
			data = index.getUniqueItems();
		} else if (tree != null) {
			// Only the node's direct children are listed, not deeper levels.
			data = tree.getChildren();
		} else if (group != null) {
			data = group.getItems();
		} else if (field != null && field.hasOptions()) {
			data = field.getOptions().getItems();
		} else {
			data = new ArrayList<Object>();
		}
		return ModelTrans.get(AdapterTypes.adapter(null)).toJson(data);
	}
}
