/*
 * Row header node whose four properties are height, filter, data_id and custom; height defaults to
 * 25 and the others to null, so getSize returns the height.
 */
package meldevex.core.grid;

import meldevex.common.grid.IRow;
import meldevex.common.model.Model;
import meldevex.core.model.DefaultValues;

/**
 * 矩阵行节点
 *
 */
@Model(ns = "clmt", type = "l_row")
public class RowNode extends GridNode implements IRow
{
	private static final long serialVersionUID = -6328701759632195623L;
	//行高，数据过滤器，数据列绑定，自定义
	@DefaultValues
    protected static final String[] PROP_NAMES = new String[]{"height", "filter", "data_id", "custom"};
    /**
     * Must keep the same length and order as PROP_NAMES, one default per name.
     */
    @DefaultValues
    protected static final Object[] DEFAULT_PROPS = new Object[]{25, null, null, null};

    @Override
    public String[] propNames()
    {
        return PROP_NAMES;
    }

    @Override
    public Object[] defaultProps()
    {
        return DEFAULT_PROPS;
    }

}
