/*
 * One choice of an option indication: its display text, its value and ig, the bit position set by
 * ModelSpec.computeLayout.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * 选项配置项
 */
@Model(type = "AnalyOptionItem")
public class Option
	{
	@Prop(name = "text")
	private String text;
	@Prop(name = "value")
	private String value;
	/**
	 * -1 until computeLayout assigns a bit position; ModelAdapter leaves it out when serializing.
	 */
	@Prop(name = "ig", defaultValue = "-1")
	private int               ig = -1;

	public Option()
		{
		}

	public Option(String text, String value)
		{
		this.text = text;
		this.value = value;
		}

	public String getText()
		{
		return text;
		}

	public void setText(String text)
		{
		this.text = text;
		}

	public String getValue()
		{
		return value;
		}

	public void setValue(String value)
		{
		this.value = value;
		}

	public int getIg()
		{
		return ig;
		}

	public void setIg(int ig)
		{
		this.ig = ig;
		}
	}
