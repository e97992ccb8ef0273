/*
 * A named, titled group of string entries held in inds; AnalyTheme extends it, and
 * AnalyExtConfig.findTheme matches on its name or title.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "AnalyindGroup")
public class AnalyIndGroup
	{
	@Prop(name = "name")
	private String name;
	@Prop(name = "title")
	private String title;
	@Prop(name = "inds")
	private List<String> inds = new ArrayList<>();

	public AnalyIndGroup()
		{
		}

	public AnalyIndGroup(String name)
		{
		this.name = name;
		}

	public AnalyIndGroup(String name, String title)
		{
		this.name = name;
		this.title = title;
		}

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	public String getTitle()
		{
		return title;
		}

	public void setTitle(String title)
		{
		this.title = title;
		}

	public List<String> getInds()
		{
		return inds;
		}

	/**
	 * Appends without checking for duplicates, so the same entry can appear in inds more than
	 * once.
	 */
	public void addInd(String name)
		{
		this.inds.add(name);
		}
	}
