/*
 * Returns the model's indicators as JSON through the UI adapter, optionally narrowed to one theme.
 */
package meldevex.analysis.view;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.model.AnalyTheme;
import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.trans.AdapterTypes;
import meldevex.common.model.ModelTrans;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 界面的指标列表：模型的各指标（选项指标带其选项），uiParams给出"theme"时只列该主题的指标。
 */
public class IndsBuilder {

	public String build(ModelWorkspace workspace, Map<String, Object> uiParams) {
		List<FieldSpec> inds = workspace.getModel().getIndications();
		String theme = (String) uiParams.get("theme");
		if (theme != null) {
			AnalyTheme found = workspace.getModel().getExt().findTheme(theme);
			List<FieldSpec> themeInds = new ArrayList<FieldSpec>();
			for (FieldSpec ind : inds) {
				// An unknown theme yields an empty list, not the unfiltered one; the indicators
				// kept stay in the model's order.
				if (found != null && found.getInds().contains(ind.getId()))
					themeInds.add(ind);
			}
			inds = themeInds;
		}
		return ModelTrans.get(AdapterTypes.adapter(null)).toJson(inds);
	}
}
