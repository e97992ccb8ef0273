/*
 * Gives rows an empty property name list and null defaults, like columns and the grid.
 */
package meldevex.agrid;

import meldevex.common.props.PropsHolder;

class RowPropsHolder extends PropsHolder {

	static final String[] rowPropNames = {};
	static final Object[] rowDefaults = null;

	@Override
	public String[] propNames() {
		return rowPropNames;
	}

	@Override
	public Object[] defaultProps() {
		return rowDefaults;
	}

}
