/*
 * A grid column model registered as AColumn that uses ColumnPropsHolder for its properties.
 */
package meldevex.agrid;

import meldevex.common.grid.Column;
import meldevex.common.model.Model;

@Model(type = "AColumn")
public class ColumnModel extends Column {

	public ColumnModel() {
		propsHolder = new ColumnPropsHolder();
	}

}
