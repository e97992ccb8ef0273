package meldevex.api.clmt;

/**
 * Read arguments by index from args; getArgument throws when the index is outside 0 to getCount()
 * - 1.
 */
public abstract class ClmtFunction {

	/**
	 * 实现此方法提供函数功能
	 * 
	 * @param args
	 *            参数提供器，通过getArgument(i)获取参数值，通过getCount()获取参数个数
	 * @return 返回函数返回值
	 */
	public abstract Object run(FunctionArgumens args);
}
