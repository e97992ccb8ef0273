/*
 * Writes an IProps bean's non-default properties into a map under the "props" key, keyed by
 * property name or by index as a string depending on byName. It also reads such a map back into
 * origin values. Serializing and parsing must use the same byName setting, or the keys will not
 * resolve. The key-mapping and ignore hooks are no-ops that return null or false.
 */
package meldevex.common.props;

import meldevex.common.model.DataTypeUtil;
import meldevex.common.model.TransAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * 属性表序列化适配器
 * 
 */
public class PropTransAdapter implements TransAdapter
{
	public static final String PROPS = "props";
	private boolean byName = false;
	private int[] filters;

	/**
	 * The no-argument constructor selects index keys and an empty filter array. The filters are
	 * kept as given and returned by getFilters.
	 */
	public PropTransAdapter(boolean byName, int ... filters)
	{
		this.byName = byName;
		this.filters = filters;
	}
	
	public PropTransAdapter()
	{
		this(false);
	}

	@Override
	public Map<String, Object> additionSerialize(Object ret)
	{
		if(ret instanceof IProps)
		{
			IProps bean = (IProps)ret;
			LinkedHashMap<String, Object> props = new LinkedHashMap<String, Object>();
			// A LinkedHashMap keeps index order. For example, if only props 0 and 2 differ from
			// their defaults, the keys come out as "0" then "2".
			for(int i=0; i<bean.propNames().length; i++)
			{
				if(isDefaultProp(bean, i))
					continue;
				props.put(byName ? bean.propNames()[i] : String.valueOf(i), bean.getProp(i));
			}
			// Returns null when nothing is worth writing: the object is not an IProps, or every
			// property equals its default.
			if(props.size() > 0)
			{
				Map<String, Object> addition = new HashMap<String, Object>();
				addition.put(PROPS, props);
				return addition;
			}
		}
		return null;
	}
	
	protected boolean isDefaultProp(IProps bean, int i)
	{
		return PropsHolder.isDefault(bean, i);
	}

	@Override
	public void additionParse(Object ret, Object propsObj, String extra)
	{
		if(ret instanceof IProps && PROPS.equals(extra))
		{
			IProps bean = (IProps)ret;
			// This is an unchecked cast, so propsObj must be a map from string keys to values.
			Map<String, Object> props = (Map<String, Object>)propsObj;
			for(Map.Entry<String, Object> e : props.entrySet())
			{
				if(byName)
				{
					// In name mode, names the bean does not know give -1 and are skipped.
					int id = PropsHolder.getPropId(bean, e.getKey());
					if(id >= 0)
						bean.setOriginProp(id, e.getValue());
				}
				else
				{
					Object v = e.getValue();
					// Numbers that DataTypeUtil.isIntVal accepts are narrowed to Integer, so a
					// whole value read back as another Number type is stored as an int.
					if(v instanceof Number && DataTypeUtil.isIntVal((Number)v))
					{
						v = ((Number)v).intValue();
					}
					// In index mode, every key must parse as an int; otherwise Integer.parseInt
					// throws NumberFormatException.
					bean.setOriginProp(Integer.parseInt(e.getKey()), v);
				}
			}
		}
	}

	@Override
	public String toSerializedKey(String prop, Class<?> type)
	{
		return null;
	}
	
	@Override
	public String toModelProp(String propName, Class<?> type)
	{
		return null;
	}

	@Override
	public int[] getFilters()
	{
		return filters;
	}

	@Override
	public boolean ignoreProp(Class<?> type, String propName)
	{
		return false;
	}
}
