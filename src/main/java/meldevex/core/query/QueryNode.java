package meldevex.core.query;

import meldevex.core.expr.ScriptContext;

import java.util.List;

/**
 * A query that renders its SQL, adding its bind values to the list in placeholder order.
 */
public interface QueryNode {
	
	String toSql(ScriptContext context, List<Object> paramList);
	
}
