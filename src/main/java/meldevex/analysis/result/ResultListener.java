/*
 * Each addRecord appends a one-row IndexScope, and getEntries hands out the live list itself,
 * which QueryResult.merge appends other cells' entries to.
 */
package meldevex.analysis.result;

import meldevex.analy.scope.IndexScope;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果单元的明细收集器，记录累加到该单元的各数据行位置。
 */
public class ResultListener {

	private ResultMeta meta;
	private List<IndexScope> entries = new ArrayList<IndexScope>();

	public ResultListener(ResultMeta meta) {
		this.meta = meta;
	}

	/**
	 * 记录一个数据行：所在的块文件及行号
	 */
	public void addRecord(String storeId, long position) {
		// The end is exclusive, so position 7 becomes the scope from 7 up to 8 in its store.
		entries.add(new IndexScope(storeId, position, position + 1));
	}

	public List<IndexScope> getEntries() {
		return entries;
	}
}
