/*
 * Property adapter for comment XML that also counts null and zero-length string values as default
 * values.
 */
package meldevex.core.comment;

import meldevex.common.props.IProps;
import meldevex.common.props.PropTransAdapter;

final class CommentPropAdapter extends PropTransAdapter {
	
	CommentPropAdapter(boolean byName, int... filters) {
		super(byName, filters);
	}
	
	@Override
	protected boolean isDefaultProp(IProps object, int prop) {
		Object v = object.getProp(prop);
		if (v == null) {
			return true;
		}
		if (v instanceof String && ((String)v).length() == 0) {
			return true;
		}
		// Any other value falls through to the inherited default check.
		return super.isDefaultProp(object, prop);
	}
	
}
