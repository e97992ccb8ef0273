package meldevex.core.calc;

import meldevex.core.expr.ScriptContext;

/**
 * 能计算的对象
 *
 */

public interface Evaluable {
	/**
	 * 计算方法.
	 * <p>
	 * 将计算结果对应到脚本变量上.
	 * </p>
	 * 
	 * @param ctx 脚本变量上下文
	 * @return 是否继续后面的计算; false表示阻止剩余的计算动作的进行
	 */
	boolean evaluate(ScriptContext ctx);
}
