/*
 * Column node model with four properties: width defaults to 100 and the other three to null.
 */
package meldevex.core.grid;

import meldevex.common.grid.IColumn;
import meldevex.common.model.Model;
import meldevex.core.model.DefaultValues;

@Model(type = "l_col", ns = "clmt")
public class ColumnDef extends GridNode implements IColumn {
    private static final long serialVersionUID = -7980385801281225779L;

    @DefaultValues
    protected static final String[] PROP_NAMES = new String[]{
            "width", "filter", "data_id", "custom"
    };

    /**
     * Entries line up one to one with PROP_NAMES, so index 0 (width) gets 100.
     */
    @DefaultValues
    protected static final Object[] DEFAULT_PROPS = new Object[]{
            100, null, null, null
    };


    @Override
    public String[] propNames() {
        return PROP_NAMES;
    }
    @Override
    public Object[] defaultProps() {
        return DEFAULT_PROPS;
    }
}
