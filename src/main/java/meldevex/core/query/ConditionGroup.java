/*
 * Conditions on one field joined by the operator text. Items may be nested groups, and TableQuery
 * reads the items field directly.
 */
package meldevex.core.query;

import java.util.List;

public class ConditionGroup {
	private String operator;
	List<Object> items;
	
	public ConditionGroup(String op, List<Object> items) {
		this.operator = op;
		this.items = items;
	}
	
	public String getOperator() {
		return operator;
	}

	public List<Object> getItems() {
		return items;
	}
	
}
