/*
 * One Index entry with an id, a name, optional numeric data, a parent id, scopes and free-form
 * props. Index sets its index and queries its id, parent, data and props. ModelAdapter writes id
 * as value and name as text, and leaves index, scope, parent and props out.
 */
package meldevex.analysis.model;

import meldevex.analy.scope.IndexScope;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 索引项
 */
@Model(type = "AnalyIndexItem")
public class Section
	{
	/**
	 * Stays -1 until Index.addItem or Index.toJson sets the position.
	 */
	@Prop(name = "index")
	private int index = -1;// 索引
	@Prop(name = "id")
	private String id;	// 编码值
	@Prop(name = "name")
	private String name;	// 展示值
	@Prop(name = "data")
	private Number data;	// 关联的数值
	/**
	 * setScope replaces the whole list with one scope, while Index.addItemWith appends to it
	 * through getScope.
	 */
	@Prop(name = "scope")
	private List<IndexScope> scope = new ArrayList<>();
	@Prop(name = "parent")
	private String parent;	// 上级对象id
	/**
	 * Queried by Index.findItemsByProp; putAllProps overwrites entries with the same key.
	 */
	@Prop(name = "props")
	private Map<String, Object> props  = new HashMap<>();

	public Section()
		{}

	public int getIndex()
		{
		return index;
		}

	public void setIndex(int index)
		{
		this.index = index;
		}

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

	public Number getData()
		{
		return data;
		}

	public void setData(Number data)
		{
		this.data = data;
		}

	public List<IndexScope> getScope()
		{
		return scope;
		}

	/**
	 * True only for exactly one scope; an empty list gives false.
	 */
	public boolean hasSingleScope()
		{
		return scope.size() == 1;
		}

	public void setScope(IndexScope scope)
		{
		this.scope.clear();
		this.scope.add(scope);
		}

	public IndexScope getFirstScope()
		{
		if (scope.size() > 0)
			{
			return scope.get(0);
			}

		return null;
		}

	public void putProp(String key, Object value)
		{
		props.put(key, value);
		}

	public Object getProp(String key)
		{
		return props.get(key);
		}

	public Object removeProp(String key)
		{
		return props.remove(key);
		}

	public void putAllProps(Map<String, Object> props)
		{
		this.props.putAll(props);
		}

	public String getParent()
		{
		return parent;
		}

	public void setParent(String parent)
		{
		this.parent = parent;
		}
	}
