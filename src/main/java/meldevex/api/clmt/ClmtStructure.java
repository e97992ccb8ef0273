/*
 * Holds a template's path and the names of its parameters, outputs and actions, and turns them
 * into JSON text using the property names set by the Prop annotations.
 */
package meldevex.api.clmt;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;

/**
 * 参数模板动态数据结构信息。
 * <p>
 * ClmtStructure表现为一个动态的数据结构，每个字段名称和对应一个参数模板运行及操作无关，其字段有如下特点：
 * <p>
 * 1. 相同的关键字代表了和执行方式无关的信息<br>
 * 2. 各字段的名称和含义说明了其代表信息
 * </p>
 * 
 */
@Model
public class ClmtStructure {
	@Prop(name = "path")
	private String path;

	/**
	 * The JSON keys differ from the field names: paramNames is written as "params", outputNames as
	 * "outputs" and actionNames as "actions".
	 */
	@Prop(name = "params")
	private String[] paramNames;

	@Prop(name = "outputs")
	private String[] outputNames;

	@Prop(name = "actions")
	private String[] actionNames;

	public ClmtStructure(String path, String[] paramNames,
			String[] outputNames, String[] actionNames) {
		this.path = path;
		// The arrays are kept as passed, so a caller changing one afterwards changes what the
		// getters and toJson return.
		this.paramNames = paramNames;
		this.outputNames = outputNames;
		this.actionNames = actionNames;
	}

	/**
	 * 参数模板路径
	 * 
	 * @return 参数模板路径
	 */
	public String getPath() {
		return path;
	}

	/**
	 * 参数模板可接收的参数列表
	 * 
	 * @return 参数列表
	 */
	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * 模板输出结果名称列表
	 * 
	 * @return 输出结果名称列表
	 */
	public String[] getOutputNames() {
		return outputNames;
	}

	/**
	 * 模板输出动作名称列表
	 * 
	 * @return 输出动作名称列表
	 */
	public String[] getActionNames() {
		return actionNames;
	}

	/**
	 * 以json表达ClmtStructure
	 * 
	 * @return 表达ClmtStructure的json文本
	 */
	public String toJson() {
		return ModelTrans.get().notMarkType().toJson(this);
	}
}
