package meldevex.core.eval;

import meldevex.core.eval.template.NodeRenderer;

import java.lang.reflect.InvocationTargetException;

/**
 * 方法调用器
 */
public interface Invoker {
	/**
	 * True when the invoker takes evaluated arguments; false when it takes one CallArgs.
	 */
	boolean canInvokeDirectly();

	boolean isCacheable();

	Object invoke(Object target, Object... args) throws IllegalAccessException, InvocationTargetException;

	NodeRenderer getRenderer();
}
