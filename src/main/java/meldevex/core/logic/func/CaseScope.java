/*
 * Renderer named _case that keeps a reference to the CaseFunction that created it.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.template.NodeRenderer;

class CaseScope extends NodeRenderer {

	final CaseFunction owner;

	CaseScope(CaseFunction caseFunction) {
		owner = caseFunction;
	}

	@Override
	public String getName() {
		return "_case";
	}

}
