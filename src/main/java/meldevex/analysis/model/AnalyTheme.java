/*
 * Extends AnalyIndGroup with nested sub-groups and an indOptions map from a key to a list of
 * strings, both starting empty and returned live by their getters.
 */
package meldevex.analysis.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Model(type = "Analytheme")
public class AnalyTheme extends AnalyIndGroup
	{
	@Prop(name = "groups")
	private List<AnalyIndGroup> groups   = new ArrayList<>();
	@Prop(name = "indOptions")
	private Map<String, List<String>> indOptions = new HashMap<>();

	public AnalyTheme()
		{
		super();
		}

	public AnalyTheme(String name)
		{
		super(name);
		}

	public AnalyTheme(String name, String title)
		{
		super(name, title);
		}

	public List<AnalyIndGroup> getGroups()
		{
		return groups;
		}

	public void addGroup(AnalyIndGroup group)
		{
		this.groups.add(group);
		}

	/**
	 * The live map is returned, so callers add or change entries through it.
	 */
	public Map<String, List<String>> getIndOptions()
		{
		return indOptions;
		}
	}
