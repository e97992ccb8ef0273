/*
 * Replaces each variable that VariableKit finds with the text of its value. It compiles the
 * variable's content as an expression and evaluates it against the bound Bindings;
 * ExprKit.resolveVariables uses it.
 */
package meldevex.core.expr;

import meldevex.common.StrKit;
import meldevex.common.VariableKit;
import meldevex.core.eval.Bindings;
import meldevex.core.eval.FunctionRegistry;

class ContextVariableResolver implements VariableKit.Context {
	
	private Bindings context;
	
	ContextVariableResolver(Bindings ctx) {
		this.context = ctx;
	}

	@Override
	public String replaceVariable(String param) {
		return StrKit.toStr(FunctionRegistry.getInstance().compile(param).evaluate(context), true);
	}
	
}
