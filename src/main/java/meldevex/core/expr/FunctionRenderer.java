/*
 * Renderer for an ExprFunction that reports the owner's current name, read from its field on each
 * call.
 */
package meldevex.core.expr;

import meldevex.core.eval.template.NodeRenderer;

class FunctionRenderer extends NodeRenderer {
	
	final ExprFunction owner;
	
	FunctionRenderer(ExprFunction owner) {
		this.owner = owner;
	}

	@Override
	public String getName() {
		return owner.functionName;
	}
	
}
