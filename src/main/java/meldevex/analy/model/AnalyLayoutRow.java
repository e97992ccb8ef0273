/*
 * Describes one layout row as a float height and its list of AnalyLayoutCol. The list starts empty
 * and is filled in place through getCols, since it has no setter.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type="AnalyLayoutRow")
public class AnalyLayoutRow {
	@Prop(name="height")
	private float height;
	@Prop(name="cols")
	private List<AnalyLayoutCol> cols = new ArrayList<AnalyLayoutCol>();
	
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public List<AnalyLayoutCol> getCols() {
		return cols;
	}
	
}
