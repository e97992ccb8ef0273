package meldevex.core.query;

/**
 * The negated equality: null gives "is not null", a List "not in(...)", anything else "<>?".
 */
public class NotMatchCondition {
	private Object value;
	
	public NotMatchCondition(Object value) {
		this.value = value;
	}
	
	public Object getValue() {
		return value;
	}
	
}
