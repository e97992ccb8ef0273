/*
 * Configures a data grid as two lists of AnalyStatDimension, one for the top and one for the left,
 * plus the dataId it reads, which defaults to defaultCount. The lists have getters only, so
 * callers fill them in place.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type="AnalyDataGrid")
public class AnalyDataGrid {
	@Prop(name="top")
	private List<AnalyStatDimension> top = new ArrayList<AnalyStatDimension>();
	@Prop(name="left")
	private List<AnalyStatDimension> left = new ArrayList<AnalyStatDimension>();
	@Prop(name="dataId",defaultValue="defaultCount")
	private String dataId = "defaultCount";
	
	public List<AnalyStatDimension> getTop() {
		return top;
	}
	public List<AnalyStatDimension> getLeft() {
		return left;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	
}
