/*
 * Builds the table of list functions for the List toolset, keyed by each function's own name in
 * registration order.
 */
package meldevex.core.list;

import meldevex.core.eval.Function;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListFunctions
{
	public static final String LIST_NAME = "List";
	public static final String LIST_DESCRIPTION = "列表/数组工具集";
	
	public static Map<String, Function> getFunctions()
	{
		Map<String, Function> map = new LinkedHashMap<String, Function>();
		
		register(new GetFunction(), map);
		register(new FilterFunction(), map);
		register(new FilterFirstFunction(), map);
		register(new LengthFunction(), map);
		
		return map;
	}
	
	private static void register(Function fun, Map<String, Function> map)
	{
		// A repeated name would overwrite the earlier entry in the map.
		map.put(fun.getName(), fun);
	}
}
