/*
 * An ordered list of Option choices plus a single-selection flag that defaults to true. Lookups by
 * value or text return the first match or null, and getValues copies out the values in list order.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "AnalyOptions")
public class Values
	{
	@Prop(name = "singleSelection", defaultValue = "true")
	private boolean          singleSelection = true;
	@Prop(name = "items")
	private List<Option> items           = new ArrayList<>();

	public boolean isSingleSelection()
		{
		return singleSelection;
		}

	public void setSingleSelection(boolean singleSelection)
		{
		this.singleSelection = singleSelection;
		}

	public List<Option> getItems()
		{
		return items;
		}

	/**
	 * Does not check for an existing value; ModelSpec.addOptionIndication supplies "01", "02" and
	 * so on.
	 */
	public void addItem(String text, String value)
		{
		this.items.add(new Option(text, value));
		}

	public int size()
		{
		return this.items.size();
		}

	public Option get(int i)
		{
		return this.items.get(i);
		}

	/**
	 * Calls equals on each item's value, so every item needs a non-null value.
	 */
	public Option findByValue(String value)
		{
		for (Option item : items)
			{
			if (item.getValue().equals(value))
				{
				return item;
				}
			}

		return null;
		}

	public Option findByText(String text)
		{
		for (Option item : items)
			{
			if (item.getText().equals(text))
				{
				return item;
				}
			}

		return null;
		}

	public List<String> getValues()
		{
		List<String> vals = new ArrayList<>(items.size());
		for (Option item : items)
			{
			vals.add(item.getValue());
			}
		return vals;
		}
	}
