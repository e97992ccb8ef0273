package meldevex.api.analy;

/**
 * R is the implementing type, so sumDatas(R) adds in another result of the same kind.
 */
public interface IResult<T extends IDataItem, R extends IResult<T, R>> {
	String DEFAULT_COUNT = "defaultCount";

	/**
	 * 累加数据项数据
	 * @param item 实现了IDataItem接口的数据项
	 */
	public void sumDatas(T item);
	
	/**
	 * 累加另一分析结果数据
	 * @param result 另一个实现了IResult接口的数据项
	 */
	public void sumDatas(R result);

	/**
	 * 获取指标的累加值
	 * @param indName 指标名称
	 * @return 指标的累加值
	 */
	public double getData(String indName);
}
