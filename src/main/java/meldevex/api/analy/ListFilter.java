package meldevex.api.analy;

/**
 * 列表过滤条件，表示整数列表，列表过滤条件和标量过滤条件( ScopeFilter )是对应的，标量过滤中的一个过滤值，
 * 到列表过滤就是一个多值条件，数据项中的列表类型的维度值，只要当前维度有一个列表值在过滤条件中即满足过滤条件。<br>
 * 例如，存在范围过滤条件,按某产品范围过滤，所选产品范围编号0:
 * 
 * <pre>
 * sf.getIntVal1()=0;
 * sf.getIntVal2()=0;
 * </pre>
 * 
 * 该范围对应的产品过滤列表[0,2]:
 * 
 * <pre>
 * lf.getIntVals()=[0,2]
 * </pre>
 * 
 * 那么原始数据中符合该产品范围，并且接触到的产品在0,2中的，即满足过滤条件。
 * 
 * <br>
 * 例如，
 * 
 * <pre>
 * sf.getIntVal1()=0;
 * sf.getIntVal2()=2;
 * 
 * lf.getIntVals()=[0]
 * </pre>
 * 
 * <br>
 * 接上例，如果以上条件修改为：
 * 
 * <pre>
 * sf.getIntVal1()=0;
 * sf.getIntVal2()=2;
 * 
 * lf.getIntVals()=[0]
 * </pre>
 * 
 * 那么原始数据中，维度值在0~2[包括0，但不包括2]之间，并且列表维度至少有一个取值0的，即满足过滤条件。<br>
 * 
 */
public interface ListFilter {

	/**
	 * 返回整形列表数据
	 */
	public int[] getIntVals();

	/**
	 * 返回长整形列表数据
	 */
	public long[] getLongVals();

	/**
	 * 返回浮点型列表数据
	 */
	public float[] getFloatVals();

	/**
	 * 返回双精度浮点型列表数据
	 */
	public double[] getDoubleVals();
}
