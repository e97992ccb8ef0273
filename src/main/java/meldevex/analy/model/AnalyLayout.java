/*
 * Holds a page layout as an ordered list of AnalyLayoutRow, filled in place through getRows.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type="AnalyLayout")
public class AnalyLayout {
	@Prop(name="rows")
	private List<AnalyLayoutRow> rows = new ArrayList<AnalyLayoutRow>();

	public List<AnalyLayoutRow> getRows() {
		return rows;
	}
	
}
