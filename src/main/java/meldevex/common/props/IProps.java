/*
 * Contract for objects holding indexed properties, each with an origin value and an optional
 * current value.
 */
package meldevex.common.props;

public interface IProps
{
	public String[] propNames();
	public Object[] defaultProps();
	public Object getProp(int i);
	public void setProp(int i, Object value);
	public Object getOriginProp(int i);
	public void setOriginProp(int i, Object value);
	public boolean isOriginProp(int i);
}
