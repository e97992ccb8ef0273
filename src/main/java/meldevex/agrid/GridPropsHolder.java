/*
 * Gives the grid itself an empty property name list and null defaults.
 */
package meldevex.agrid;

import meldevex.common.props.PropsHolder;

class GridPropsHolder extends PropsHolder {
	static final String[] gridPropNames = {};
	static final Object[] gridDefaults = null;

	@Override
	public String[] propNames() {
		return gridPropNames;
	}

	@Override
	public Object[] defaultProps() {
		return gridDefaults;
	}

}
