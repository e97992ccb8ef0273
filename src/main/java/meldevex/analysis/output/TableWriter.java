/*
 * Collects a template, an optional header grid and value matrices, then render builds the whole
 * JSON text in one pass. The template must be set before render, and each matrix is paired with a
 * chart by the order addValues was called.
 */
package meldevex.analysis.output;

import meldevex.agrid.GridModel;
import meldevex.analy.model.AnalyChart;
import meldevex.analy.model.AnalyTemplate;
import meldevex.common.JsonKit;
import meldevex.common.model.ModelTrans;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分析表输出：把模板的数据表格（GridModel）和各图表的数值矩阵输出为JSON文本，
 * 形如 {"name":..,"title":..,"grid":{..},"charts":[{"id":..,"title":..,"type":..,"data":[[..]]}]}。
 * 各数值矩阵按模板中图表的顺序加入。
 */
public class TableWriter {

	private AnalyTemplate template;
	private GridModel headers;
	private List<double[][]> values = new ArrayList<double[][]>();

	public void setTemplate(AnalyTemplate template) {
		this.template = template;
	}

	/**
	 * This replaces rather than adds: only the last grid passed is rendered.
	 */
	public void addHeaders(GridModel headers) {
		this.headers = headers;
	}

	public void addValues(double[][] values) {
		this.values.add(values);
	}

	public String render() {
		List<Map<String, Object>> charts = new ArrayList<Map<String, Object>>();
		// The loop runs over the added matrices, not the template's charts, so the i-th matrix
		// takes the id, title and type of the i-th chart, and charts after the last matrix are
		// left out.
		for (int i = 0; i < values.size(); i++) {
			AnalyChart chart = template.getCharts().get(i);
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("id", chart.getId());
			item.put("title", chart.getTitle());
			item.put("type", chart.getType());
			item.put("data", values.get(i));
			charts.add(item);
		}

		// Without headers the grid key is written as JSON null; name and title go through
		// valToJson, so a null name or title also becomes null.
		return "{\"name\":" + JsonKit.valToJson(template.getName()) + ",\"title\":" + JsonKit.valToJson(template.getTitle())
				+ ",\"grid\":" + (headers != null ? headers.toJson() : "null") + ",\"charts\":" + ModelTrans.get().toJson(charts) + "}";
	}
}
