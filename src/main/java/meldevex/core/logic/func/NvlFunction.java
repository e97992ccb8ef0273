/*
 * Implements nvl(obj1, obj2): the first argument wins whenever it is non-null, even if it is empty
 * or false, and the second is fetched only when the first is null.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;

/**
 * 空值转换函数
 * <p>
 * 如果obj1不为空，则返回obj1，否则返回obj2
 * <pre>格式：nvl(obj1, obj2)</pre>
 */
@QueryDoc(category = "logic", description = "空值转换函数，如果obj1不为空，则返回obj1，否则返回obj2", usage = "nvl(obj1, obj2)")
public class NvlFunction extends SingleArgFunction {

	@Override
	public Object invoke(CallArgs arguments) {
		if (arguments.size() < 2) {
			throw new QueryException(getName() + "()", "至少需要2个参数");
		}
		Object value = arguments.getValue(0);
		if (value != null) {
			return value;
		}
		return arguments.getValue(1);
	}

	@Override
	public String getName() {
		return "nvl";
	}

}
