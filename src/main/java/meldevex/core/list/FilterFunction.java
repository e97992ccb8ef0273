/*
 * Collects, in their original order, every list element for which the boolean filter expression
 * evaluates true, binding each element as $for_item in a temporary scope while the expression is
 * evaluated.
 */
package meldevex.core.list;

import meldevex.core.eval.Bindings;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.eval.QueryDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * 对列表数据进行过滤处理
 * 
 */
@QueryDoc(description="对列表进行过滤操作，返回一个过滤结果列表",usage = "List.filter(list, filterExpression)",
			 params={"list","filterExpression"},
			 paramDescriptions={"列表/数组对象","过滤表达式，表达式中使用$for_item变量表示迭代项"},
			 examples="List.filter(list, $for_item.value != null)")
public class FilterFunction extends SingleArgFunction
{

	@Override
	public Object invoke(CallArgs callArgs)
	{
		if(callArgs.size() < 2)
			throw new QueryException("filter()", "缺少必要的参数");
		Object firstArg = callArgs.getValue(0);
		if(firstArg instanceof List) {
			List list = (List)firstArg;
			// A fresh list, so an empty input or no matches gives an empty list rather than null.
			List result = new ArrayList();
			Bindings handler = callArgs.getHandler();
			handler.push(); //进入子范围
			try {
				for(Object item : list) {
					handler.put("$for_item", item); //将当前项放进绑定变量中
					Object filterValue = callArgs.getValue(1);
					if(filterValue instanceof Boolean) {
						boolean filter = (Boolean)filterValue;
						if(filter) {
							result.add(item);
						}
					}else {
						// A non-Boolean result, null included, stops evaluation with an error; the
						// scope is still popped by finally.
						throw new QueryException("filter()", "的参数应为布尔类型");
					}
				}
			} finally {
				handler.pop(); //退出子作用域
			}
			return result;
		}
		// A first argument that is not a List gives null.
		return null;
	}

	@Override
	public String getName()
	{
		return "filter";
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
}
