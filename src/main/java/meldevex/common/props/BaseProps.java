/*
 * Implements IProps by passing every call to an optional PropsHolder that subclasses assign. With
 * no holder, reads give an empty name array, null values or false, and writes are dropped without
 * effect.
 */
package meldevex.common.props;

public abstract class BaseProps implements IProps
{
	protected PropsHolder propsHolder;
	
	@Override
	public String[] propNames()
	{
		return propsHolder != null ? propsHolder.propNames() : new String[0];
	}

	@Override
	public Object[] defaultProps()
	{
		return propsHolder != null ? propsHolder.defaultProps() : null;
	}

	@Override
	public Object getProp(int i)
	{
		return propsHolder != null ? propsHolder.getProp(i) : null;
	}

	@Override
	public void setProp(int i, Object value)
	{
		if(propsHolder != null)
			propsHolder.setProp(i, value);
	}

	@Override
	public Object getOriginProp(int i)
	{
		return propsHolder != null ? propsHolder.getOriginProp(i) : null;
	}
	
	@Override
	public void setOriginProp(int i, Object value)
	{
		if(propsHolder != null)
			propsHolder.setOriginProp(i, value);
	}

	@Override
	public boolean isOriginProp(int i)
	{
		return propsHolder != null ? propsHolder.isOriginProp(i) : false;
	}
	
	/**
	 * Shallow-copies this object, then gives the copy a cloned holder. Per PropsHolder.clone, that
	 * holder starts with no setProp overrides, so overrides set on one object do not show through
	 * the other.
	 */
	@Override
	public BaseProps clone()
	{
		try
		{
			BaseProps props = (BaseProps)super.clone();
			if(propsHolder != null)
				props.propsHolder = propsHolder.clone();
			return props;
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}
}
