/*
 * Stores indexed properties in two layers. originProps holds base values seeded from defaultProps.
 * props holds overrides, created on the first setProp, with Empty.NULL marking a slot that has no
 * override. getProp returns the override when one is set and the origin value otherwise. initProps
 * runs from the constructor and calls the subclass's propNames and defaultProps, so those must not
 * depend on subclass fields that are assigned later.
 */
package meldevex.common.props;

import meldevex.common.Empty;
import meldevex.common.StrKit;
import meldevex.common.model.DataTypeUtil;
import meldevex.common.model.Prop;
import meldevex.common.model.TransFilter;

import java.util.Arrays;

/**
 * 通过id存放动态属性的映射组件
 */
public abstract class PropsHolder implements IProps, Cloneable
{
	protected static final String[] EMPTY_PROPS = new String[0];
	
	@Prop(name="_PROPS", filters = TransFilter.FILTER_COPY)
	private Object[] originProps; //原有属性
	@Prop(name="_MY_PROPS", filters = TransFilter.FILTER_COPY)
	private Object[] props; //动态属性

	public PropsHolder()
	{
		initProps();
	}

	protected void initProps()
    {
    	String[] names = propNames();
    	// With no property names, originProps stays null and hasProps reports false.
    	if(names.length > 0)
    	{
    		originProps = new Object[names.length];
    		Object[] defaults = defaultProps();
    		if(defaults != null)
    		{
    			// Defaults may be shorter than the name list; slots past the defaults stay null.
    			System.arraycopy(defaults, 0, originProps, 0, defaults.length);
    		}
    	}
    }
	
	@Override
	public Object getOriginProp(int i)
	{
		return originProps[i];
	}
	
	@Override
	public void setOriginProp(int i, Object value)
	{
		originProps[i] = value;
	}
	
	public void setOriginProps(PropsHolder src)
	{
		System.arraycopy(src.originProps, 0, originProps, 0, originProps.length);
	}
	
	@Override
	public boolean isOriginProp(int i)
	{
		// The sentinel is Empty.NULL, so a slot explicitly set to null still counts as overridden,
		// and getProp returns null for it.
		return props == null || props[i] == Empty.NULL;
	}

	@Override
	public Object getProp(int i)
	{
		if(props != null)
		{
			Object prop = props[i];
			if(prop != Empty.NULL)
				return prop;
		}
		return originProps[i];
	}
	
	public String getPropStr(int i)
	{
		return StrKit.toStr(getProp(i), false);
	}
	
	public <T extends Number> T getPropNumber(int i, Class<T> type)
	{
		return (T)DataTypeUtil.transData(getProp(i), type);
	}

	@Override
	public void setProp(int i, Object value)
	{
		if(props == null)
		{
			// The override array is sized to originProps, and every slot starts as Empty.NULL,
			// meaning not overridden.
			props = new Object[originProps.length];
			Arrays.fill(props, Empty.NULL);
		}
		props[i] = value;
	}
	
	public boolean hasProps()
	{
		return originProps != null;
	}
	
	@Override
	public PropsHolder clone()
	{
		try
		{
			PropsHolder o = (PropsHolder)super.clone();
			// The copy shares the source's originProps array but starts with no overrides.
			o.props = null;
			return o;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static boolean isDefault(IProps bean, int i)
	{
		Object value = bean.getProp(i), defVal;
		Object[] defs = bean.defaultProps();
		if(defs != null)
		{
			defVal = defs[i];
			// A value counts as default when it equals the default. For example, 5 against a
			// default of 5 is default, and null against a null default is too. Without a defaults
			// array, only null counts.
			return value != null ? value.equals(defVal) : defVal == null;
		}
		else
		{
			return value == null;
		}
	}

	public static int getPropId(IProps bean, String propName)
	{
		String[] names = bean.propNames();
		// Linear search by exact name; returns -1 when no name matches.
		for(int i=0; i<names.length; i++)
		{
			if(names[i].equals(propName))
				return i;
		}
		return -1;
	}
}
