/*
 * An ext option item that holds either a list of numbers or a scope range, never both when set
 * through the setters.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * 拓展条件的单个选项的配置
 */
@Model(type = "AnalyExtOptionItem")
public class Item extends Option
	{
	// 取值列表
	@Prop(name = "list")
	private Number[] list;
	// 区间取值
	@Prop(name = "scope")
	private Number[] scope;

	public Number[] getList()
		{
		return list;
		}

	public void setList(Number[] list)
		{
		this.list = list;
		this.scope = null;// 两个属性是互斥的
		}

	/**
	 * formatItemValues reads the first two elements as the range ends.
	 */
	public Number[] getScope()
		{
		return scope;
		}

	public void setScope(Number[] scope)
		{
		this.scope = scope;
		this.list = null;
		}
	}
