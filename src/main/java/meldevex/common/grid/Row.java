/*
 * A row header holding a zero-based index and a height that defaults to 30. getSize and setSize
 * read and write the height, so transpos can exchange it with a column's width. move adds a delta
 * to the index.
 */
package meldevex.common.grid;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(description = "row")
public class Row extends GridElement implements IRow {

	public static final int DEFAULT_HEIGHT = 30;

	@Prop(name = "rowIndex")
	private int index;

	@Prop(name = "height", defaultValue="30")
	private int height = DEFAULT_HEIGHT;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void move(int row) {
		this.index += row;
	}

	public int getSize() {
		return height;
	}

	public void setSize(int height) {
		this.height = height;
	}
}
