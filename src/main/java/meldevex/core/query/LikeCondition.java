/*
 * A like pattern on a field, bound as a parameter; negated turns the test into not like.
 */
package meldevex.core.query;

public class LikeCondition {
	private boolean negated;
	private String value;
	
	public LikeCondition(String v, boolean isNegated) {
		this.value = v;
		this.negated = isNegated;
	}
	
	public String getValue() {
		return value;
	}
	
	public boolean isNegated() {
		return negated;
	}

	public void setNegated(boolean isNegated) {
		this.negated = isNegated;
	}
	
}
