/*
 * Describes a statistical dimension with an id, display text, a list of item strings and nested
 * child dimensions, so dimensions can form a tree. items starts null while children starts as an
 * empty list. Neither has a setter, so code reading items must handle null.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type="AnalyStatDimension")
public class AnalyStatDimension {
	@Prop(name="id")
	private String id;
	@Prop(name="text")
	private String text;
	@Prop(name="items")
	private List<String> items;
	@Prop(name="tree",defaultValue="false")
	private boolean tree;
	@Prop(name="fixed",defaultValue="false")
	private boolean fixed;
	@Prop(name="children")
	private List<AnalyStatDimension> children = new ArrayList<AnalyStatDimension>();
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<String> getItems() {
		return items;
	}
	public List<AnalyStatDimension> getChildren() {
		return children;
	}
	public boolean isTree() {
		return tree;
	}
	public void setTree(boolean tree) {
		this.tree = tree;
	}
	
}
