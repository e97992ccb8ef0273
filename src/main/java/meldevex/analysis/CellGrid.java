/*
 * Expands a set of result columns into a grid with one row per combination of their filter values.
 * setColumns stores the columns, computes a stride for each one and then rebuilds the rows through
 * CartesianProduct, so rows, row count and strides change only through setColumns. The selected
 * indexes are stored on their own and play no part in the rebuild.
 */
package meldevex.analysis;

import meldevex.analy.scope.FilterValues;
import meldevex.analy.scope.IndexGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据分析结果表格类。
 */
public class CellGrid {
	private IndexGroup[] columns;
	private int[] strides;
	private int[] indexes;
	
	private int rowCount = 1;
	
	/** 数据分析结果行列表 */
	private List<List<FilterValues>> rows;
	
	/**
	 * 结果集列项定义集
	 */
	public IndexGroup[] getColumns() {
		return columns;
	}
	
	/**
	 * 设置列定义集，并重新计算结果行。
	 * @param columns 输出项定义，比如某字段的符合第0，1，3号选项的记录
	 */
	public void setColumns(IndexGroup[] columns) {
		this.columns = columns;
		
		// Strides are filled right to left. The last column gets stride 1, and each earlier column
		// gets the product of the filter counts of the columns after it. For example, columns with
		// 2, 3 and 4 filters get strides 12, 4 and 1.
		strides = new int[columns.length];
		int stride = 1;
		for (int i = strides.length - 1; i >= 0; i--) {
			strides[i] = stride;
			stride *= columns[i].getFilters().length;
		}
		
		rebuild();
	}
	
	/**
	 * 获取各结果列字段对应的跳跃数
	 * @return
	 */
	public int[] getStrides() {
		return strides;
	}
	
	/**
	 * 选定的坐标行
	 */
	public int[] getIndexes() {
		return indexes;
	}

	/**
	 * 设置当前处于激活状态的行
	 * @param indexes
	 */
	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}

	/**
	 * 初始化计算
	 */
	private void rebuild() {
		if (columns != null && columns.length > 0) {
			// 获取每一列的选项集，由此找出所有可能值的组合
			List<FilterValues[]> items = new ArrayList<FilterValues[]>();
			for (IndexGroup column: columns)
				items.add(column.getFilters());
			rows = CartesianProduct.cartesianProduct(items, strides);
		} else {
			// With no columns the grid has an empty row list, and the row count drops from its
			// initial 1 to 0.
			rows = new ArrayList<List<FilterValues>>();
		}
		
		rowCount = rows.size();
	}
	
	/**
	 * 获取构建好的结果集。
	 * @return 结果集的行列表
	 */
	public List<List<FilterValues>> getRows() {
		return rows;
	}
	
	public int getRowCount() {
		return rowCount;
	}
}
