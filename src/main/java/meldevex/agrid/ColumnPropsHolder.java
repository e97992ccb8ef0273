/*
 * Gives columns an empty property name list and null defaults, so columns declare no properties
 * here.
 */
package meldevex.agrid;

import meldevex.common.props.PropsHolder;

class ColumnPropsHolder extends PropsHolder {

	static final String[] columnPropNames = {};
	static final Object[] columnDefaults = null;

	@Override
	public String[] propNames() {
		return columnPropNames;
	}

	@Override
	public Object[] defaultProps() {
		return columnDefaults;
	}

}
