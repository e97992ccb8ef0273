/*
 * Describes one query filter: its id, display text and value, plus the fixed and notNull flags,
 * which stay false unless the model data sets them.
 */
package meldevex.analy.model;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type="AnalyFilter")
public class AnalyFilter {
	/**
	 * AnalyTemplate.findFilter calls equals on this field, so a null id throws there.
	 */
	@Prop(name="id")
	private String id;
	@Prop(name="text")
	private String text;
	@Prop(name="value")
	private String value;
	@Prop(name="fixed",defaultValue="false")
	private boolean fixed;
	@Prop(name="notNull",defaultValue="false")
	private boolean notNull;
	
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
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public boolean isFixed() {
		return fixed;
	}
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}
	public boolean isNotNull() {
		return notNull;
	}
	public void setNotNull(boolean notNull) {
		this.notNull = notNull;
	}
	
}
