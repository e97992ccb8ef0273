/*
 * The base for Row, Column and Cell; it holds the owning Grid. setGrid casts, so an IGrid that is
 * not a Grid throws ClassCastException.
 */
package meldevex.common.grid;

import meldevex.common.props.BaseProps;

public abstract class GridElement extends BaseProps implements IGridElement, Cloneable {

	private Grid grid;

	// ==================== IGridElement ====================

	public Grid getGrid() {
		return grid;
	}

	public void setGrid(IGrid gridProps) {
		grid = (Grid) gridProps;
	}
}
