package meldevex.core.query;

/**
 * The operator is 1 for <, 2 for >, 3 for <= and 4 for >=; the value is bound.
 */
public class CompareCondition {
	private Object value;
	private int operator;
	
	public CompareCondition(Object value, int op) {
		this.value = value;
		this.operator = op;
	}
	
	public Object getValue() {
		return value;
	}
	
	public int getOperator() {
		return operator;
	}
	
}
