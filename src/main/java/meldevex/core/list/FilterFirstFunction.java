/*
 * Returns the first list element for which a boolean filter expression holds, evaluating the
 * expression once per element with that element bound as $for_item inside a temporary variable
 * scope.
 */
package meldevex.core.list;

import meldevex.core.eval.Bindings;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.eval.QueryDoc;

import java.util.List;

/**
 * 对列表数据进行过滤处理
 * 
 */
@QueryDoc(description="对列表进行过滤操作，返回符合过滤条件的第一个元素",usage = "List.filterFirst(list, filterExpression)",
			 params={"list","filterExpression"},
			 paramDescriptions={"列表/数组对象","过滤表达式，表达式中使用$for_item变量表示迭代项"},
			 examples="List.filterFirst(list, $for_item.value != null)")
public class FilterFirstFunction extends SingleArgFunction
{

	@Override
	public Object invoke(CallArgs callArgs)
	{
		if(callArgs.size() < 2)
			throw new QueryException("filterFirst()", "缺少必要的参数");
		Object firstArg = callArgs.getValue(0);
		if(firstArg instanceof List) {
			List list = (List)firstArg;
			Bindings handler = callArgs.getHandler();
			// The pushed scope is popped in finally, so $for_item does not outlive the call even
			// on an early return or an exception.
			handler.push(); //进入子范围
			try {
				for(Object item : list) {
					handler.put("$for_item", item); //将当前项放进绑定变量中
					// Fetched inside the loop after binding, so each evaluation sees the current
					// item.
					Object filterValue = callArgs.getValue(1);
					if(filterValue instanceof Boolean) {
						boolean filter = (Boolean)filterValue;
						if(filter) {
							return item;
						}
					}else {
						throw new QueryException("filter()", "的参数应为布尔类型");
					}
				}
			} finally {
				handler.pop(); //退出子作用域
			}
		}
		// A first argument that is not a List, an empty list, or no match all give null.
		return null;
	}

	@Override
	public String getName()
	{
		return "filterFirst";
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
}
