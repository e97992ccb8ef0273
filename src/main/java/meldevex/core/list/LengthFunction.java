/*
 * Counts a list's elements, or, when a second argument is given, only those for which the filter
 * expression yields true, evaluated with each element bound as $for_item.
 */
package meldevex.core.list;

import meldevex.core.eval.Bindings;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.eval.QueryDoc;

import java.util.List;

/**
 * 计算列表中元素个数
 * 
 */
@QueryDoc(description="计算列表中的元素数量",usage = "List.length(list, filterExpression)",
			 params={"list","filterExpression"},
			 paramDescriptions={"列表/数组对象","过滤表达式，表达式中使用$for_item变量表示迭代项"},
			 examples="List.length(list), List.length(list, $for_item.value != null)")
public class LengthFunction extends SingleArgFunction
{

	@Override
	public Object invoke(CallArgs callArgs)
	{
		if(callArgs.size() < 1)
			throw new QueryException("length()", "缺少必要的参数");
		Object firstArg = callArgs.getValue(0);
		if(firstArg instanceof List) {
			List list = (List)firstArg;
			// Example: for a three-item list where the expression is true for two items, this
			// returns 2; without the expression it returns 3.
			if(callArgs.size() > 1) { //含有过滤表达式
				int matchCount = 0;
				Bindings handler = callArgs.getHandler();
				handler.push(); //进入子范围
				try {
					for(Object item : list) {
						handler.put("$for_item", item); //将当前项放进绑定变量中
						Object filterValue = callArgs.getValue(1);
						if(filterValue instanceof Boolean) {
							boolean filter = (Boolean)filterValue;
							if(filter) {
								matchCount++;
							}
						}else {
							// A non-Boolean result, null included, aborts the count; the scope
							// pushed above is still popped by finally.
							throw new QueryException("filter()", "的参数应为布尔类型");
						}
					}
				} finally {
					handler.pop(); //退出子作用域
				}
				return matchCount;
			}else {
				return list.size();
			}
		}
		// A first argument that is not a List counts as 0.
		return 0;
	}

	@Override
	public String getName()
	{
		return "length";
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
}
