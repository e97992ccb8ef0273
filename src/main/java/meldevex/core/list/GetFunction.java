/*
 * Returns a list element by position, treating any bad input as a miss rather than an error,
 * except when fewer than two arguments are given.
 */
package meldevex.core.list;

import meldevex.common.ListKit;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;

import java.util.List;

/**
 * 按指定序号获取列表中的元素
 * 
 */
@QueryDoc(description="按指定序号获取列表中的元素",usage = "get(list, index)",
			 params={"list","index"},
			 paramDescriptions={"列表/数组对象","序号"},
			 examples="List.get(0)")
public class GetFunction extends Function
{

	@Override
	public Object call(Object...params)
	{
		if(params.length < 2)
			throw new QueryException(getName()+"()", "缺少必要的参数");
		List list = null;
		if(params[0] instanceof List)
			list = (List)params[0];
		int index = -1;
		if(params[1] instanceof Number)
			index = ((Number)params[1]).intValue();
		if(ListKit.notEmpty(list) && index >= 0 && index < list.size()) {
			return list.get(index);
		}
		return null;
	}

	@Override
	public String getName()
	{
		return "get";
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
}
