/*
 * Base for analysis models that stores a workspace name and has subclasses create data items and
 * results of the paired types.
 */
package meldevex.api.analy;

public abstract class AnalyModel<T extends IDataItem, R extends IResult<T, R>> {
	private String workspace;

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	public String getWorkspace() {
		return workspace;
	}

	/**
	 * 创建新的数据项
	 */
	public abstract T newDataItem();

	/**
	 * 创建新的分析结果对象
	 */
	public abstract R newAnalyResult();
}
