package meldevex.core.query;

/**
 * A query of the templet used as a subquery; its SQL and parameters go into the outer statement.
 */
public class NestedFragment {
	private QueryNode query;
	
	public NestedFragment(QueryNode query) {
		this.query = query;
	}
	
	public QueryNode getQuery() {
		return query;
	}
	
}
