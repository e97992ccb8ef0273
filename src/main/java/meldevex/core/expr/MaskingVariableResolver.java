/*
 * Used by ExprKit.validate. It checks each variable's content as an expression, then replaces the
 * variable with underscores three more than the content's length; for example, content "x" becomes
 * "____".
 */
package meldevex.core.expr;

import meldevex.common.StrKit;
import meldevex.common.VariableKit;
import meldevex.core.eval.Formula;
import meldevex.core.eval.FunctionRegistry;

class MaskingVariableResolver implements VariableKit.Context {
	
	@Override
	public String replaceVariable(String expr) {
		if (StrKit.notBlank(expr)) {
			Formula ft = FunctionRegistry.getInstance().compile(expr);
			ExprKit.checkNode(ft.getRoot());
		}
		// 用下划线占位替换变量，使外层表达式仍可编译
		int len = expr.length() + 3;
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; ++i) {
			sb.append('_');
		}
		return sb.toString();
	}
	
}
