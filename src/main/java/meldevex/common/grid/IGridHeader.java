/*
 * A header contract: a stored position and a size (row height, column width).
 */
package meldevex.common.grid;

public interface IGridHeader extends IGridElement {

	int getIndex();

	void setIndex(int index);

	int getSize();
}
