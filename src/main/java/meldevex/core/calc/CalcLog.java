/*
 * Writes development log lines through the system log: the run parameters, and start and end
 * markers for components. Nothing is written unless MeldevexSettings.developMode is set. Start and
 * end lines are limited to query nodes, submit operations, operation sets, data calls and logic
 * grids, each shown as a kind label plus the name in brackets.
 */
package meldevex.core.calc;

import meldevex.common.JsonKit;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.engine.data.DataCall;
import meldevex.core.engine.data.entity.DataObject;
import meldevex.core.grid.LogicGrid;
import meldevex.core.grid.RegionOutput;
import meldevex.core.log.MeldevexLog;
import meldevex.core.operation.TxOperation;
import meldevex.core.operation.DbOperation;
import meldevex.core.query.QueryBase;
import meldevex.core.query.QueryNode;
import meldevex.core.webapp.MeldevexSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 根据设定额外输出开发日志
 *
 */

public class CalcLog {

	/**
	 * 输出运行参数
	 *
	 * @param parameters List&lt;ParameterComponent&gt;
	 */
	static public void logParams(List<ParameterComponent> parameters) {
		// An empty parameter list logs nothing. Each parameter gets its own one-entry map, so the
		// JSON is a list like [{"a":1},{"b":2}] and repeated names all appear.
		if (MeldevexSettings.developMode && parameters.size() > 0) {
			List<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();
			for (ParameterComponent c : parameters) {
				HashMap<String, Object> p = new HashMap<String, Object>();
				p.put(c.getName(), c.getValue());
				entries.add(p);
			}
			MeldevexLog.sys().info("运行参数: " + JsonKit.listToJson(entries, null));
		}
	}

	/**
	 * 输出组件名称和实例类型
	 */
	static public void logStart(BaseComponent component) {
		// A component of any other kind is skipped even in development mode.
		if (MeldevexSettings.developMode && isLoggable(component))
			MeldevexLog.sys().info(describeNode(component) + "开始计算处理...");
	}

	/**
	 * 输出组件名称和实例类型
	 */
	static public void logEnd(BaseComponent component) {
		if (MeldevexSettings.developMode && isLoggable(component))
			MeldevexLog.sys().info(describeNode(component) + "计算处理完成");
	}

	private static boolean isLoggable(BaseComponent component) {
		// isInstanceOf is used instead of instanceof, so the component's own answer decides the
		// kind.
		return (component.isInstanceOf(QueryNode.class) || component.isInstanceOf(DbOperation.class)
				|| component.isInstanceOf(TxOperation.class) || component.isInstanceOf(DataCall.class)
				|| component.isInstanceOf(LogicGrid.class));
	}
	
	/**
	 * Kinds without a label here, such as TxOperation and DataCall, are logged as just "[name]".
	 */
	private static String describeNode(BaseComponent component) {
		String label = "";
		// Order matters: a component matching several kinds takes the first label, with LogicGrid
		// checked first.
		if (component.isInstanceOf(LogicGrid.class))
			label = "逻辑矩阵";
		else if (component.isInstanceOf(RegionOutput.class))
			label = "输出项";
		else if (component.isInstanceOf(QueryBase.class))
			label = "数据查询";
		else if (component.isInstanceOf(DataObject.class))
			label = "数据对象";
		else if (component.isInstanceOf(DbOperation.class))
			label = "数据提交操作";
		return label + "[" + component.getName() + "]";
	}
}
