/*
 * A user-defined function whose body is a single compiled expression. call binds the arguments to
 * parameter names in a pushed scope, evaluates the body and pops the scope, and toScript writes
 * the function back out as script text. FunctionRenderer reads functionName directly, so
 * setFunctionName also changes the rendered name.
 */
package meldevex.core.expr;

import meldevex.core.eval.template.ExprWriter;
import meldevex.core.eval.template.NodeRenderer;

public class ExprFunction extends meldevex.core.eval.Function {
	
	String functionName;
	private String[] paramNames;
	private String body;
	private meldevex.core.eval.Formula expression;
	
	private NodeRenderer renderer = new FunctionRenderer(this);
	
	public ExprFunction(String name, String[] paramNames, String body) {
		this.functionName = name;
		this.paramNames = paramNames;
		this.body = body;
		// The body is compiled here, and again by setBody.
		this.expression = ExprKit.compile(body);
	}
	
	public String[] getParamNames() {
		return paramNames;
	}
	
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public String getBody() {
		return body;
	}
	
	public void setBody(String body) {
		this.body = body;
		this.expression = ExprKit.compile(body);
	}
	
	public void setFunctionName(String name) {
		this.functionName = name;
	}
	
	@Override
	public Object call(Object... args) {
		// Runs in a new scope of the thread's current context, or in a new context if none is
		// bound.
		ScriptContext ctx = ScriptContext.getCurrent();
		if (ctx != null) {
			ctx.push();
		}
		else {
			ctx = new ScriptContext();
		}
		// Arguments pair with names by position. With names [a,b] and args [1], only a is bound;
		// with args [1,2,3], the 3 is dropped.
		int len = Math.min(paramNames.length, args.length);
		for (int i = 0; i < len; ++i) {
			ctx.put(paramNames[i], args[i]);
		}
		try {
			return expression.evaluate(ctx);
		} finally {
			ctx.pop();
		}
	}

	@Override
	public String getName() {
		return functionName;
	}
	
	@Override
	public boolean isLazy() {
		return false;
	}

	@Override
	public NodeRenderer getRenderer() {
		return renderer;
	}

	public String toScript() {
		StringBuilder sb = new StringBuilder();
		sb.append("function ").append(functionName).append('(');
		int i = 0;
		for (String param : paramNames) {
			if (i++ > 0) {
				sb.append(',');
			}
			sb.append(param);
		}
		sb.append("){return ");
		// The output has the form function f(a,b){return <body>;}, where the body is rendered back
		// from the compiled expression rather than copied from the body field.
		sb.append(expression.render(null, new ExprWriter(true)));
		sb.append(";}");
		return sb.toString();
	}

}
