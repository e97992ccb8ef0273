/*
 * A column header holding a zero-based index and a width that defaults to 75. getSize and setSize
 * read and write the width, which lets Grid.transpos copy it into a row's height.
 */
package meldevex.common.grid;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(description = "column")
public class Column extends GridElement implements IColumn {

	public static final int DEFAULT_WIDTH = 75;

	@Prop(name = "colIndex")
	private int index;

	@Prop(name = "width", defaultValue="75")
	private int width = DEFAULT_WIDTH;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void move(int col) {
		this.index += col;
	}

	public int getSize() {
		return width;
	}

	public void setSize(int width) {
		this.width = width;
	}
}
