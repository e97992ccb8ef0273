/*
 * Static entry points to the expression engine. Text that begins with '=' is an expression: its
 * variables are replaced with evaluated text, then the '=' is stripped and FunctionRegistry
 * compiles the rest. It also splits call arguments, lists referenced names, and checks syntax with
 * variables masked out. init registers the built-in functions, operators and namespaces.
 */
package meldevex.core.expr;

import meldevex.common.VariableKit;
import meldevex.core.eval.Bindings;
import meldevex.core.eval.EvalContext;
import meldevex.core.eval.ExprNode;
import meldevex.core.eval.Formula;
import meldevex.core.eval.Function;
import meldevex.core.eval.FunctionRegistry;
import meldevex.core.eval.Token;
import meldevex.core.builtin.Coercion;
import meldevex.core.builtin.DateBuiltin;
import meldevex.core.templet.Builtins;
import meldevex.core.api.Templet;
import meldevex.core.date.DateUtil;
import meldevex.core.list.ListFunctions;
import meldevex.core.function.sql.SqlFunctionBase;
import meldevex.core.strfunc.StrFunctions;
import meldevex.core.grid.Cell;

import java.util.ArrayList;
import java.util.List;

public class ExprKit {
	
	/**
	 * 是否是一个表达式
	 */
	public static boolean isExpression(String expr) {
		// "=" alone is not an expression, because at least one character must follow the '='.
		return expr != null && expr.length() > 1 && expr.charAt(0) == '=';
	}
	
	private static Formula compile(String expr, Bindings bindings, boolean tokenOnly) {
		// Variables are replaced first, so a variable's resolved text takes part in the '=' check
		// and in compilation.
		if (bindings != null) {
			expr = resolveVariables(expr, bindings);
		}
		if (isExpression(expr)) {
			expr = expr.substring(1);
		}
		return FunctionRegistry.getInstance().compile(expr, tokenOnly);
	}
	public static Formula compile(String expr) {
		return compile(expr, null, false);
	}
	public static Formula compile(String expr, boolean tokenOnly) {
		return compile(expr, null, tokenOnly);
	}
	/**
	 * 编译数据表达式
	 * @param expr 表达式。
	 * 当表达式的首字符为等号，则会忽略掉该字符。
	 * @param context 上下文环境，为空则不替换变量
	 */
	public static Formula compile(String expr, Bindings context) {
		return compile(expr, context, false);
	}
	
	public static Object evaluate(String expr, Bindings context) {
		return compile(expr, context, false).evaluate(context);
	}
	
	public static Object evaluateOrLiteral(String expr, Bindings context) {
		if (context != null) {
			expr = resolveVariables(expr, context);
		}
		// Without a leading '=', the text is returned unevaluated after variable replacement:
		// "a+b" comes back as the string "a+b", while "=a+b" is evaluated.
		if (isExpression(expr)) {
			return FunctionRegistry.getInstance().compile(expr.substring(1)).evaluate(context);
		}
		else {
			return expr;
		}
	}
	
	/**
	 * 替换参数字段
	 */
	public static String resolveVariables(String raw, Bindings context) {
		return VariableKit.get(new ContextVariableResolver(context)).replaceVariables(raw, null);
	}
	
	public static List<String> listNames(Formula expr, EvalContext context) {
		List<String> names = new ArrayList<String>();
		// Names are kept in order of first appearance, and duplicates are dropped.
		for (ExprNode node : expr.collectNodes(context, false)) {
			String name = node.getValue().toString();
			if (! names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}
	
	/**
	 * 按参数分割表达式
	 */
	public static List<String> splitArguments(String expr) {
		Formula ft = compile(expr, true);
		// level counts parentheses starting from -1, so tokens before the first '(' are skipped,
		// that '(' is skipped too, and only commas at level 0 split arguments. For example,
		// "f(a,g(b,c))" gives ["a", "g(b,c)"], "f()" gives [""], and text with no '(' gives an
		// empty list.
		int level = -1;
		ArrayList<String> params = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for (Token token : ft.getTokens()) {
			if (token.getLabel().equals("(")) {
				if (++level == 0) {
					continue;
				}
			}
			else if (token.getLabel().equals(")")) {
				if (--level == -1) {
					// The matching ')' closes the last argument and stops the scan, so any tokens
					// after it are ignored; if the call is never closed, its last argument is
					// never added.
					params.add(sb.toString());
					break;
				}
			}
			if (level >= 0) {
				if (level == 0 && token.getNode() != null && token.getNode().getKind() == ExprNode.KIND_COMMA) {
					params.add(sb.toString());
					sb.delete(0, sb.length());
				}
				else {
					sb.append(token.toString());
				}
			}
		}
		return params;
	}
	
	/**
	 * 验证表达式
	 * @return 验证不通过，返回错误信息
	 */
	public static String validate(String expr) {
		try {
			// Each variable is compiled and checked on its own by MaskingVariableResolver and then
			// replaced by underscores, so the outer text can compile without the variables'
			// values.
			String masked = VariableKit.get(new MaskingVariableResolver()).replaceVariables(expr, null);
			Formula ft = FunctionRegistry.getInstance().compile(masked);
			checkNode(ft.getRoot());
			return null;
		}
		catch (Exception e) {
			String msg = e.getMessage();
			// Falls back to toString when the exception has no message.
			return msg != null ? msg : e.toString();
		}
	}
	
	static void checkNode(ExprNode node) {
		if (node.getKind() == ExprNode.KIND_COMMA) {
			int kind = node.getLeft().getKind();
			// A comma is accepted only when its left operand is of kind -3 or is another comma;
			// any other left side is reported as an illegal ','.
			if (kind != -3 && kind != ExprNode.KIND_COMMA) {
				throw new RuntimeException("表达式语法错误: 不合法的 ','");
			}
		}
		if (node.getLeft() != null) {
			checkNode(node.getLeft());
		}
		if (node.getRight() != null) {
			checkNode(node.getRight());
		}
	}
	
	/**
	 * 注册函数和自定义操作
	 */
	public static void init() {
		String cp = Templet.class.getPackage().getName();
		// 函数
		if (! Function.isRegistered(cp)) {
			for (Class<?> clazz : Builtins.functionClasses) {
				try {
					// A class that cannot be instantiated is skipped silently, and the remaining
					// classes still register.
					Function.register((Function)clazz.newInstance());
				}
				catch (Exception e) {
				}
			}
		}
		// 扩展操作符
		if (! FunctionRegistry.getInstance().hasNamespace(cp)) {
			for (Class<?> clazz : Builtins.operatorClasses) {
				FunctionRegistry.getInstance().register(clazz);
			}
		}
		// 扩展类型
		FunctionRegistry.getInstance().getOperators().register(Cell.class);
		// 特殊变量
		FunctionRegistry.getInstance().register("$disabled", "$disabled");
		// 语言函数
		FunctionRegistry.getInstance().register("SQL", SqlFunctionBase.functions());
		FunctionRegistry.getInstance().register("Str", StrFunctions.allFunctions());
		FunctionRegistry.getInstance().register("List", ListFunctions.getFunctions());
		FunctionRegistry.getInstance().register("DateUtil", DateUtil.getFunctions());
		DateBuiltin.setCalendarFactory(DateUtil.CALENDAR_FACTORY);
		// JavaScript内置对象
		Coercion.register(FunctionRegistry.getInstance());
		FunctionRegistry.getInstance().add(DateBuiltin.class);
		Function.register(DateBuiltin.createDateFunction());
	}
	
}
