/*
 * Declares a chart's properties for the model binding. Each field maps to its @Prop name, so the
 * ctgs property fills categories. series and categories each take an AnalyStatDimension, and
 * dataId falls back to defaultCount in both the annotation and the initializer.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type="AnalyChart")
public class AnalyChart {
	/**
	 * AnalyTemplate.findChart calls equals on this value, so a chart with a null id throws
	 * NullPointerException once the search reaches it.
	 */
	@Prop(name="id")
	private String id;
	@Prop(name="title")
	private String title;
	@Prop(name="type")
	private String type;
	@Prop(name="series")
	private AnalyStatDimension series;
	@Prop(name="ctgs")
	private AnalyStatDimension categories;
	@Prop(name="dataId",defaultValue="defaultCount")
	private String dataId = "defaultCount";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public AnalyStatDimension getSeries() {
		return series;
	}
	public void setSeries(AnalyStatDimension series) {
		this.series = series;
	}
	public AnalyStatDimension getCategories() {
		return categories;
	}
	public void setCategories(AnalyStatDimension categories) {
		this.categories = categories;
	}
	public String getDataId() {
		return dataId;
	}
	public void setDataId(String dataId) {
		this.dataId = dataId;
	}
	
}
