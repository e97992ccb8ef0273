/*
 * Describes one column inside an AnalyLayoutRow as a width string and a content string, both kept
 * exactly as given with no parsing here.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type="AnalyLayoutCol")
public class AnalyLayoutCol {
	@Prop(name="width")
	private String width;
	@Prop(name="content")
	private String content;
	
	public String getWidth() {
		return width;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
