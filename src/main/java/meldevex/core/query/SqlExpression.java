package meldevex.core.query;

/**
 * A SQL fragment written into the statement text as is, in place of a bound value.
 */
public class SqlExpression {
	private String sql;
	
	public SqlExpression(String sql) {
		this.sql = sql;
	}
	
	public String getSql() {
		return sql;
	}
	
}
