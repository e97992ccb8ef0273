/*
 * A grid row model registered as ARow, using RowPropsHolder.
 */
package meldevex.agrid;

import meldevex.common.grid.Row;
import meldevex.common.model.Model;

@Model(type = "ARow")
public class RowModel extends Row {

	public RowModel() {
		this.propsHolder = new RowPropsHolder();
	}

}
