/*
 * A named list of Section items with lookups by id, parent, prop and data. addItem stamps each
 * item with its list position, and toJson renumbers all items from 0 as it writes them, so indices
 * follow list order. getUniqueItems caches a first-per-id view on its first call.
 */
package meldevex.analysis.model;

import meldevex.analy.scope.IndexScope;
import meldevex.common.JsonKit;
import meldevex.common.StrKit;
import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 索引
 */
@Model(type = "AnalyIndex")
public class Index
	{
	private String key;	
	
	@Prop(name = "name")
	private String name;// 指标名称
	@Prop(name = "items")
	private List<Section> items = new ArrayList<>();
	
	private List<Section> uniqueItems;

	public Index()
		{}

	public String getKey()
		{
		return key;
		}

	public void setKey(String key)
		{
		this.key = key;
		}

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	public void addItem(Section item)
		{
		this.items.add(item);
		item.setIndex(this.items.size() - 1);
		}

	/**
	 * Props are copied only when non-null, the parent is set only when StrKit.notBlank accepts
	 * parentId, and every given scope is appended in order.
	 */
	public void addItemWith(String id, String name, Map<String, Object> props, String parentId, IndexScope... scope)
		{
		Section item = new Section();
		item.setId(id);
		item.setName(name);
		if (props != null)
			{
			item.putAllProps(props);
			}
		if (StrKit.notBlank(parentId))
			{
			item.setParent(parentId);
			}
		for (IndexScope s : scope)
			{
			item.getScope().add(s);
			}
		addItem(item);
		}

	public List<Section> getItems()
		{
		return items;
		}

	public List<Section> findItemsById(String id)
		{
		List<Section> found = new ArrayList<>();
		for (Section item : items)
			{
			if (item.getId().equals(id))
				{
				found.add(item);
				}
			}
		return found;
		}

	public List<Section> findItemsByParent(String parent)
		{
		List<Section> found = new ArrayList<>();
		for (Section item : items)
			{
			// A null parent selects top-level items, those whose own parent is null.
			if (parent != null ? parent.equals(item.getParent()) : item.getParent() == null)
				{
				found.add(item);
				}
			}
		return found;
		}

	public List<Section> findItemsByProp(String propKey, Object propValue)
		{
		List<Section> found = new ArrayList<>();
		for (Section item : items)
			{
			Object value = item.getProp(propKey);
			// A null propValue matches items lacking the key as well as those mapped to null.
			if (propValue != null ? propValue.equals(value) : value == null)
				{
				found.add(item);
				}
			}
		return found;
		}

	public List<Section> findItemsByData(Number data)
		{
		List<Section> found = new ArrayList<>();
		for (Section item : items)
			{
			// Number.equals also compares the boxed type, so Integer 5 does not match Long 5.
			if (item.getData() != null && item.getData().equals(data))
				{
				found.add(item);
				}
			}
		return found;
		}

	public List<Section> getUniqueItems()
		{
		// Built once; items added afterwards are not reflected. For ids a, b, a the result keeps
		// the first a and then b.
		if (uniqueItems == null)
			{
			uniqueItems = new ArrayList<>();
			Set<String> seenIds = new HashSet<>();
			for (Section item : items)
				{
				if (!seenIds.contains(item.getId()))
					{
					seenIds.add(item.getId());
					uniqueItems.add(item);
					}
				}
			}

		return uniqueItems;
		}

	public String toJson()
		{
		StringBuilder buffer = new StringBuilder();
		buffer.append("{name:").append(JsonKit.valToJson(name)).append(",\n");
		buffer.append("items:[");
		int i = 0;
		for (Section item : items)
			{
			if (i > 0)
				{
				buffer.append(",\n");
				}
			// Rewrites each index to its position here, so the JSON index matches the written
			// order.
			item.setIndex(i ++);
			
			String itemJson = ModelTrans.get().notMarkType().toJson(item);
			buffer.append(itemJson);
			}
		buffer.append("]}");
		return buffer.toString();
		}
	}
