/*
 * Names the ten cell properties, with no defaults.
 */
package meldevex.agrid;

import meldevex.common.props.PropsHolder;

class CellPropsHolder extends PropsHolder {

	/**
	 * Positions 9 and 5 hold click_event and align, the numbers PivotBuilder passes to setProp and
	 * setOriginProp.
	 */
	static final String[] cellPropNames = { "dataformat", "fontsize", "fontbold", "color", "background", "align",
			"link", "linktarget", "css", "click_event" };

	final static Object[] cellDefaults = null;

	@Override
	public String[] propNames() {
		return cellPropNames;
	}

	@Override
	public Object[] defaultProps() {
		return cellDefaults;
	}

}
