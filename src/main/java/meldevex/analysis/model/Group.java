/*
 * One ext option group: the indication id it belongs to and its items, whose values
 * AnalyExtConfig.formatItemValues fills in.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "AnalyExtOptions")
public class Group
	{
	@Prop(name = "indId")
	private String    indId;// 对应的指标id
	@Prop(name = "items")
	private List<Item> items = new ArrayList<>();

	public String getIndId()
		{
		return indId;
		}

	public void setIndId(String indId)
		{
		this.indId = indId;
		}

	public List<Item> getItems()
		{
		return items;
		}

	/**
	 * Returns the first item whose value equals the argument, such as "10,20" for a scope item, or
	 * null.
	 */
	public Item findItem(String value)
		{
		for (Item item : items)
			{
			if (item.getValue().equals(value))
				{
				return item;
				}
			}
		return null;
		}
	}
