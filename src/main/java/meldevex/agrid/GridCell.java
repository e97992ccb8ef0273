/*
 * Pivot grid cell whose constructor installs its own CellPropsHolder; setPivot links the header
 * node, and clone narrows the superclass copy back to GridCell.
 */
package meldevex.agrid;

import meldevex.common.grid.Cell;
import meldevex.common.model.Model;

/**
 * 透视表单元格：属性按 CellPropsHolder 的索引存放，并记录所对应的表头节点
 */
@Model(type = "ACell")
public class GridCell extends Cell {

	private PivotNode pivot;

	public GridCell() {
		this.propsHolder = new CellPropsHolder();
	}

	public void setPivot(PivotNode pivot) {
		this.pivot = pivot;
	}

	@Override
	public GridCell clone() {
		return (GridCell) super.clone();
	}
}
