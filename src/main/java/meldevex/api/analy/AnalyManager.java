package meldevex.api.analy;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.WorkspaceRegistry;
import meldevex.core.export.IndexRule;
import meldevex.core.export.RecordExporter;
import meldevex.common.IOKit;
import meldevex.common.StrKit;
import meldevex.common.SysOut;
import meldevex.common.model.ModelTrans;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps and looks up model workspaces through the shared WorkspaceRegistry.
 */
public class AnalyManager {

	// 注册分析项目
	public void registAnalyProject(AnalyModel analyModel) {
		ModelWorkspace workspace = new ModelWorkspace(analyModel);
		// Reload runs before registering, so an exception from reload leaves nothing registered.
		workspace.reload();

		WorkspaceRegistry.getInstance().register(workspace);
	}

	public List<String> getProjectIds() {
		return WorkspaceRegistry.getInstance().getNames();
	}

	/**
	 * 创建数据存储
	 * 
	 * @param rowProvider
	 *            行数据提供者
	 * @param indexRule
	 *            计算指标规则
	 * @param splitRows
	 *            每个模块的最大行数
	 */
	public void buildStore(AnalyModel model, String workspace, String name,
			RecordProvider rowProvider, InputStream indexRule, int splitRows) {
		// A blank workspace keeps the model's current workspace; otherwise the passed model itself
		// is changed.
		if (StrKit.notBlank(workspace)) {
			model.setWorkspace(workspace);
		}

		ModelWorkspace ws = new ModelWorkspace(model);
		ws.reload();
		RecordExporter re = new RecordExporter(ws, name);
		// A splitRows of zero or less keeps the exporter's own chunk size.
		if (splitRows > 0)
			re.setChunkSize(splitRows);

		// 索引计算规则
		if (indexRule != null) {
			List<IndexRule> rules = new ArrayList<>();
			ModelTrans.get().fromJson(IOKit.readContent(indexRule),
					IndexRule.class, rules);

			re.setRules(rules.toArray(new IndexRule[0]));
		}

		// Exceptions from export are rethrown, so a partial store is not taken as built; the cost
		// line is printed only when export returns.
		try {
			long t1 = System.currentTimeMillis();
			re.export(rowProvider);
			long t2 = System.currentTimeMillis();
			// The milliseconds are divided by 1000f to give seconds, so 2500 ms prints 2.5.
			SysOut.print("build cost : " + ((t2 - t1) / 1000f));
		} catch (Exception e) {
			throw new RuntimeException("build error: " + e.getMessage(), e);
		}
	}
}
