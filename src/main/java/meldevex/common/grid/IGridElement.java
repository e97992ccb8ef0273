/*
 * Gives grid members access to the grid that owns them.
 */
package meldevex.common.grid;

public interface IGridElement {

	IGrid getGrid();

	void setGrid(IGrid gridProps);
}
