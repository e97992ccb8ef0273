package meldevex.core.query;

/**
 * Renders "between ? and ?", binding low before high.
 */
public class BetweenCondition {
	private Object low;
	private Object high;
	
	public BetweenCondition(Object low, Object high) {
		this.low = low;
		this.high = high;
	}
	
	public Object getLow() {
		return low;
	}
	
	public Object getHigh() {
		return high;
	}
	
}
