/*
 * Describes one indication: id, name, storage type and optional choices. ModelSpec.computeLayout
 * assigns index and uses valueType for byte sizes, and an indication listed as an option
 * indication must have options set. ModelAdapter leaves valueType and index out when serializing.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * 分析数据指标项配置
 */
@Model(type = "AnalyIndication")
public class FieldSpec
	{
	/**
	 * 指标的唯一id
	 */
	@Prop(name = "id")
	private String   id;
	/**
	 * 指标名称
	 */
	@Prop(name = "name")
	private String   name;
	/**
	 * 指标序号
	 */
	@Prop(name = "index", defaultValue = "-1")
	private int      index = -1;
	/**
	 * 选项配置,为null时表示该指标没有选项
	 */
	@Prop(name = "options")
	private Values options;
	/**
	 * 指标的存储类型,如byte,short,int,long,float,double
	 */
	@Prop(name = "valueType")
	private String   valueType;
	/**
	 * true表示该指标为可统计的指标
	 */
	@Prop(name = "stat", defaultValue = "false")
	private boolean  stat  = false;

	public String getId()
		{
		return id;
		}

	public void setId(String id)
		{
		this.id = id;
		}

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	/**
	 * Stays -1 until ModelSpec.computeLayout numbers the indication.
	 */
	public int getIndex()
		{
		return index;
		}

	public void setIndex(int index)
		{
		this.index = index;
		}

	public boolean hasOptions()
		{
		return this.options != null;
		}

	public Values getOptions()
		{
		return options;
		}

	public void setOptions(Values options)
		{
		this.options = options;
		}

	/**
	 * Only byte, short, int, float, long and double add storage in computeLayout; any other string
	 * adds nothing.
	 */
	public String getValueType()
		{
		return valueType;
		}

	public void setValueType(String type)
		{
		this.valueType = type;
		}

	public boolean isStat()
		{
		return stat;
		}

	public void setStat(boolean stat)
		{
		this.stat = stat;
		}
	}
