package meldevex.api.analy;

/**
 * The filter checks take the filter's position among the scalar or list filters; getData takes an
 * indicator index.
 */
public interface IDataItem {

	/**
	 * 检查标量过滤条件
	 * 
	 * @param sf
	 *            标量过滤条件
	 * @param index
	 *            在标量过滤筛选中的维度索引位置
	 */
	public boolean checkScopeFilter(ScopeFilter sf, int index);

	/**
	 * 检查列表过滤条件
	 * 
	 * @param lf
	 *            列表过滤条件
	 * @param index
	 *            在列表过滤筛选中的索引位置
	 */
	public boolean checkListFilter(ListFilter lf, int index);

	/**
	 * 根据指标索引获指标表达式的值
	 * 
	 * @param index
	 *            指标索引
	 */
	public Number getData(int index);
	
	/**
	 * 从数据清单读取当前数据项的原始计算值
	 * 
	 * @param reader
	 */
	public void readVals(DataReader reader);
}
