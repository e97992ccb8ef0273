package meldevex.analysis.result;

/**
 * 结果明细配置：设置后，每个结果单元记录参与累加的数据行位置。
 */
public class ResultMeta {

	/** 每个单元最多记录的明细数，0或以下为不限 */
	private int maxEntries;

	public int getMaxEntries() {
		return maxEntries;
	}

	public void setMaxEntries(int maxEntries) {
		this.maxEntries = maxEntries;
	}
}
