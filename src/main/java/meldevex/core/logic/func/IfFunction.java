/*
 * Evaluates if(condition, trueRtn, falseRtn), requiring a Boolean condition and returning one
 * branch; it also exposes an IfScope renderer bound to this instance.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.eval.template.NodeRenderer;

/**
 * if判断函数
 * <p/>
 * if函数：只支持一组条件判断
 * <pre>
 * 	格式：if(表达式,表达式1,表达式2)
 * 	描述：等同于case(表达式,表达式1,表达式2)
 * 	说明：如果表达式满足，则返回表达式1。否则返回表达式2
 * </pre>
 */
@QueryDoc(category = "logic", description = "if判断函数", usage = "if(condition, trueRtn, falseRtn)", params = {
		"condition", "trueRtn", "falseRtn" }, paramDescriptions = { "判断条件表达式",
		"判断条件为true时的返回结果", "判断条件为false时的返回结果" }, example = "if(code==1, 'ok', 'cancel')")
public class IfFunction extends SingleArgFunction {

	private NodeRenderer scope = new IfScope(this);

	@Override
	public Object invoke(CallArgs arguments) {
		if (arguments.size() < 2) {
			throw new QueryException(getName() + "()", "至少需要2个参数");
		}
		Object condition = arguments.getValue(0);
		// A non-Boolean condition such as null or 1 raises an error instead of being treated as
		// truthy.
		if (condition instanceof Boolean == false) {
			throw new QueryException(getName() + "()", "的第一个参数应该为布尔类型");
		}
		// Only the chosen branch is read through getValue; the other argument is never fetched.
		if (((Boolean) condition)) {
			return arguments.getValue(1);
		} else if (arguments.size() > 2) {
			return arguments.getValue(2);
		}
		// Only a false condition with no third argument lands here; e.g. if(code==1, 'ok') with
		// code 2 yields null.
		return null;
	}

	@Override
	public String getName() {
		return "if";
	}

	@Override
	public NodeRenderer getRenderer() {
		return scope;
	}

}
