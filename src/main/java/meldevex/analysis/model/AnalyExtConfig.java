/*
 * Holds the extension part of a model config: themes, ext option groups and analysis trees, each
 * looked up by a linear scan that returns the first match or null. formatItemValues fills in the
 * value of every ext option item and is run at the end of ModelSpec.computeLayout.
 */
package meldevex.analysis.model;

import meldevex.common.StrId;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析扩展配置
 */
@Model(type = "AnalyExtConfig")
public class AnalyExtConfig
	{
	@Prop(name = "themes")
	private List<AnalyTheme> themes     = new ArrayList<>();
	@Prop(name = "extOptions")
	private List<Group>  extOptions = new ArrayList<>();
	@Prop(name = "trees")
	private List<AnalyTree>    trees      = new ArrayList<>();

	public List<AnalyTheme> getThemes()
		{
		return themes;
		}

	/**
	 * Matches either name or title, so a theme can be found by its display text too; name must be
	 * non-null since equals is called on it.
	 */
	public AnalyTheme findTheme(String name)
		{
		for (AnalyTheme theme : themes)
			{
			if (name.equals(theme.getName()) || name.equals(theme.getTitle()))
				{
				return theme;
				}
			}

		return null;
		}

	public List<Group> getExtOptions()
		{
		return extOptions;
		}

	public Group findExtOption(String indName)
		{
		for (Group options : extOptions)
			{
			if (indName.equals(options.getIndId()))
				{
				return options;
				}
			}

		return null;
		}

	public List<AnalyTree> getTrees()
		{
		return trees;
		}

	public AnalyTree findTree(String indName)
		{
		for (AnalyTree tree : trees)
			{
			if (indName.equals(tree.getIndId()))
				{
				return tree;
				}
			}

		return null;
		}

	/**
	 * 为扩展选项的每个项生成取值表达式
	 */
	public void formatItemValues()
		{
		Item item;
		for (Group options : extOptions)
			{
			for (int i = 0; i < options.getItems().size(); i++)
				{
				item = options.getItems().get(i);
				// A scope item gets "lo,hi", so scope {10, 20} gives "10,20"; any other item is
				// keyed by its 1-based position in its group, so the third item uses
				// StrId.toId_0n(3). Existing values are overwritten.
				if (item.getScope() != null)
					{
					// 通过区间给定表达式
					item.setValue(item.getScope()[0] + "," + item.getScope()[1]);
					}
				else
					{
					// 通过序号提供表达式
					item.setValue(StrId.toId_0n(i + 1));
					}
				}
			}
		}
	}
