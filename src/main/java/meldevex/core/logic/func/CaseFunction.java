/*
 * Evaluates case(...) by reading arguments as condition/value pairs and returning the value that
 * follows the first true condition, with a trailing unpaired argument as the default. parsePairs
 * splits a raw argument string into the same pairs, and getRenderer hands out a CaseScope bound to
 * this instance.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.eval.template.NodeRenderer;
import meldevex.core.expr.ExprKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 多组条件判断函数
 * <pre>
 * 	格式：case(表达式1,表达式2,表达式3,...,表达式N,默认表达式)
 * 	描述：一组表达式后可带一个节点，多组表达式以数据对（表达式，节点）依次录入。
 * 		  表达式，必须为返回true或false的公式，否则为err
 * 		  节点，表达式返回true时的返回节点
 * 	说明：如果表达式都不满足，则继续下一组条件判断。
 * 		 如果所有表达式都不满足，则返回默认值
 * </pre>
 */
@QueryDoc(category = "logic", description = "多组条件判断函数", usage = "case(condition1, rtn1, condition2, rtn2, ..., defaultRtn)")
public class CaseFunction extends SingleArgFunction {

	private NodeRenderer scope = new CaseScope(this);

	@Override
	public Object invoke(CallArgs arguments) {
		int count = arguments.size();
		if (count < 2) {
			throw new QueryException(getName() + "()", "至少需要2个参数");
		}
		for (int i = 0; i < count; i++) { // 第偶数个节点为判断条件，第奇数个节点为选择的值
			if (i % 2 == 0) {
				Object condition = arguments.getValue(i);
				if (i == count - 1) {
					return condition; // 最后一个为默认值，并且是奇数的情况
				}
				if (condition instanceof Boolean == false) {
					throw new QueryException(getName() + "()", "的第" + (i + 1) + "个参数应该为布尔类型");
				}
				// A false condition skips its value, so the loop's own increment lands on the next
				// condition; e.g. case(false,'a',true,'b','c') tests index 0, jumps to 2, then
				// returns 'b' from index 3.
				if (Boolean.FALSE.equals(condition)) {
					i += 1;
				}
			} else {
				return arguments.getValue(i);
			}
		}
		// Reached only with an even argument count whose conditions are all false, where there is
		// no default.
		return null;
	}

	@Override
	public String getName() {
		return "case";
	}

	@Override
	public NodeRenderer getRenderer() {
		return scope;
	}

	// 将条件解析成条件对：[参数1,参数2]
	public static List<String[]> parsePairs(String arg) {
		List<String[]> pairList = new ArrayList<String[]>();
		List<String> argList = ExprKit.splitArguments(arg);
		String[] pair = null;
		int len = argList.size();
		for (int i = 0; i < len; i++) {
			if (i % 2 == 0) {
				pair = new String[2];
				if (i == len - 1) { // 最后一个参数未必与它前面的参数成对,单独处理
					// Pairs are stored as [value, condition]: "a,1,b,2,3" yields ["1","a"],
					// ["2","b"], ["3",null], so the default has a null condition.
					pair[0] = argList.get(i);
				} else {
					pair[1] = argList.get(i);
				}
				pairList.add(pair);
			} else {
				pair[0] = argList.get(i);
			}
		}
		return pairList;
	}

}
