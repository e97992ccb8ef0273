/*
 * Runs for(rtn, items, operation, stopCondition) as a loop inside a pushed context scope, setting
 * $for_rtn, $for_item and $for_index for the operation and stop expressions to read. The
 * operation's result is discarded, so it has to accumulate by changing the rtn object, which is
 * returned as is.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.expr.ScriptContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * for循环函数
 *
 * |函数|+ for(rtn,items,operation,stopCondition)
 * | 使用：1、$for_rtn2、$for_item3、$for_index
 */
@QueryDoc(category = "logic", description = "for循环函数", usage = "for(rtn, items, operation, stopCondition)")
public class ForFunction extends SingleArgFunction {

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(CallArgs arguments) {
		if (arguments.size() < 3) {
			throw new QueryException(getName() + "()", "缺少必要的参数");
		}
		Object rtn = arguments.getValue(0); // 初始化返回值
		// The shared empty list cannot be modified, so an identity match is swapped for a fresh
		// ArrayList that the operation can add to.
		if (rtn == Collections.EMPTY_LIST) {
			rtn = new ArrayList();
		}
		Object rtnItems = arguments.getValue(1);
		if (rtnItems instanceof List == false) {
			throw new QueryException(getName() + "()", "的第2个参数应为循环列表");
		}
		// 初始化变量
		ScriptContext context = arguments.getHandler();
		context.push();
		context.put("$for_rtn", rtn); // 操作结果，累计返回值
		List items = (List) rtnItems; // 遍历变量表
		int index = 0; // 处理下标
		try {
			for (Object item : items) { // 开始进行循环
				context.put("$for_item", item);
				context.put("$for_index", index++);
				// Tested before the operation, so the item that stops the loop is not processed;
				// any value other than Boolean FALSE, null included, stops it.
				if (!arguments.isEmptyAt(3) && !Boolean.FALSE.equals(arguments.getValue(3))) { // 停止条件
					break;
				}
				arguments.getValue(2); // 结果处理
			}
		} finally {
			context.pop();
		}
		return rtn;
	}

	@Override
	public String getName() {
		return "for";
	}

	@Override
	public boolean isCacheable() {
		return false;
	}

}
