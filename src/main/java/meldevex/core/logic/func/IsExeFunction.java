/*
 * Answers isExe(node) by turning the first argument node's value into a string and returning true
 * only when the script context has no flag of that name, so a node whose flag is set reports as
 * not executable.
 */
package meldevex.core.logic.func;

import meldevex.common.StrKit;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.expr.ScriptContext;

/**
 * 判断一个流程节点是否满足执行条件
 */
@QueryDoc(category = "logic", description = "判断一个流程节点是否满足执行条件", usage = "isExe(node)")
public class IsExeFunction extends SingleArgFunction {

	@Override
	public Object invoke(CallArgs arguments) {
		if (arguments.size() < 1) {
			throw new QueryException(getName() + "()", "缺少必要的参数");
		}
		Object node = arguments.getNode(0).getValue();
		ScriptContext context = arguments.getHandler();
		return !context.hasFlag(StrKit.toStr(node, true));
	}

	@Override
	public String getName() {
		return "isExe";
	}

}
