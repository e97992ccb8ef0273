package meldevex.core.eval;

import meldevex.core.eval.template.NodeRenderer;

/**
 * 表达式函数的基类.
 */
public abstract class Function {

	/**
	 * Called with the evaluated arguments, or with one CallArgs as args[0] when takesCallArgs()
	 * is true.
	 */
	public abstract Object call(Object... args);

	/**
	 * 函数名称
	 */
	public abstract String getName();

	/**
	 * True when the function decides itself which arguments to evaluate, and when: it then gets
	 * them unevaluated as one CallArgs.
	 */
	protected boolean takesCallArgs() {
		return false;
	}

	protected boolean isConstant() {
		return true;
	}

	public boolean isCacheable() {
		return true;
	}

	public boolean isLazy() {
		return false;
	}

	protected boolean requiresScope() {
		return true;
	}

	public FunctionDoc getDoc() {
		return null;
	}

	/**
	 * The renderer whose name stands for the function in script text, null when the function keeps
	 * its own name.
	 */
	public NodeRenderer getRenderer() {
		return null;
	}

	/**
	 * Registers as a global function, under getName(); a function with the same name is replaced.
	 */
	public static void register(Function f) {
		FunctionRegistry.getInstance().register(f.getName(), f);
	}

	/**
	 * 是否已注册该名称的全局函数
	 */
	public static boolean isRegistered(String name) {
		return FunctionRegistry.getInstance().getFunctionTable().getGlobals().get(name) instanceof Function;
	}
}
