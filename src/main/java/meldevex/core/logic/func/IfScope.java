/*
 * Renderer named _if that keeps a reference to the IfFunction that created it.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.template.NodeRenderer;

class IfScope extends NodeRenderer {

	final IfFunction owner;

	IfScope(IfFunction ifFunction) {
		owner = ifFunction;
	}

	@Override
	public String getName() {
		return "_if";
	}

}
