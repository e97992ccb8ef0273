/*
 * Top-level definition of an analysis page: title and name, panel and query flags, a data grid,
 * filters, charts and a layout, each bound by its @Prop name. Every boolean flag defaults to true
 * except autoQuery, which matches each annotation's defaultValue. The @Init method restores filter
 * and chart lists that are null, and findFilter and findChart search those lists by id.
 */
package meldevex.analy.model;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type="AnalyTemplate")
public class AnalyTemplate {
	@Prop(name="title")
	private String title;
	@Prop(name="name")
	private String name;
	@Prop(name="showTopPanel",defaultValue="true")
	private boolean showTopPanel = true;
	@Prop(name="showLeftPanel",defaultValue="true")
	private boolean showLeftPanel = true;
	@Prop(name="editFilter",defaultValue="true")
	private boolean editFilter = true;
	@Prop(name="showQueryPanel",defaultValue="true")
	private boolean showQueryPanel = true;
	@Prop(name="autoQuery",defaultValue="false")
	private boolean autoQuery = false;
	@Prop(name="dataGrid")
	private AnalyDataGrid dataGrid;
	@Prop(name="filters")
	private List<AnalyFilter> filters = new ArrayList<AnalyFilter>();
	@Prop(name="charts")
	private List<AnalyChart> charts = new ArrayList<AnalyChart>();
	@Prop(name="layout")
	private AnalyLayout layout;
	
	@Init
	private void initLists(){
		if(this.filters == null){ this.filters = new ArrayList<AnalyFilter>(); }
		if(this.charts == null){ this.charts = new ArrayList<AnalyChart>(); }
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isShowTopPanel() {
		return showTopPanel;
	}
	public void setShowTopPanel(boolean showTopPanel) {
		this.showTopPanel = showTopPanel;
	}
	public boolean isShowLeftPanel() {
		return showLeftPanel;
	}
	public void setShowLeftPanel(boolean showLeftPanel) {
		this.showLeftPanel = showLeftPanel;
	}
	public boolean isEditFilter() {
		return editFilter;
	}
	public void setEditFilter(boolean editFilter) {
		this.editFilter = editFilter;
	}
	public boolean isShowQueryPanel() {
		return showQueryPanel;
	}
	public void setShowQueryPanel(boolean showQueryPanel) {
		this.showQueryPanel = showQueryPanel;
	}
	public boolean isAutoQuery() {
		return autoQuery;
	}
	public void setAutoQuery(boolean autoQuery) {
		this.autoQuery = autoQuery;
	}
	public AnalyDataGrid getDataGrid() {
		return dataGrid;
	}
	public void setDataGrid(AnalyDataGrid dataGrid) {
		this.dataGrid = dataGrid;
	}
	public AnalyLayout getLayout() {
		return layout;
	}
	public void setLayout(AnalyLayout layout) {
		this.layout = layout;
	}
	public List<AnalyFilter> getFilters() {
		return filters;
	}
	
	/**
	 * Linear search that returns the first filter whose id equals the argument, or null when none
	 * does. A later duplicate id is never returned, and a filter with a null id throws when it is
	 * checked.
	 */
	public AnalyFilter findFilter(String id){
		for(AnalyFilter filter:this.filters){
			if(filter.getId().equals(id)){ return filter; }
		}
		return null;
	}
	
	public List<AnalyChart> getCharts() {
		return charts;
	}
	
	/**
	 * Same search over charts: the first match wins, and the result is null when no chart matches.
	 */
	public AnalyChart findChart(String id){
		for(AnalyChart chart:this.charts){
			if(chart.getId().equals(id)){ return chart; }
		}
		return null;
	}
	
}
