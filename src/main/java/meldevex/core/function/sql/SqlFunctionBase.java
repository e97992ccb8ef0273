/*
 * Shared parent of the SQL helpers, holding the SQL namespace and title and building the registry
 * of helper instances keyed by the names used after that namespace.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.Function;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class SqlFunctionBase extends Function {
    public static final String NAMESPACE = "SQL";
    public static final String TITLE = "SQL工具集";

    /**
     * Every SQL helper gets its arguments evaluated.
     */
    @Override
    protected boolean takesCallArgs() {
        return false;
    }

    /**
     * Builds a new LinkedHashMap on each call, so registration order is kept; keys such as "like"
     * and "notLike" match the SQL.like-style signatures and can differ from getName, which is
     * "sql_like" for both.
     */
    public static Map<String, Function> functions() {
        LinkedHashMap<String, Function> funcMap = new LinkedHashMap<>();
        funcMap.put("like", new SqlLikeFunction(false));
        funcMap.put("between", new SqlBetweenFunction());
        funcMap.put("lt", new SqlCompareFunction(1));
        funcMap.put("gt", new SqlCompareFunction(2));
        funcMap.put("lte", new SqlCompareFunction(3));
        funcMap.put("gte", new SqlCompareFunction(4));
        // notEqual and notIn are separate instances of the same class, so both produce a
        // NotMatchCondition from their first argument.
        funcMap.put("notEqual", new SqlNotMatchFunction());
        funcMap.put("notIn", new SqlNotMatchFunction());
        funcMap.put("notLike", new SqlLikeFunction(true));
        
        funcMap.put("fieldAnd", new SqlFieldFunction("and"));
        funcMap.put("fieldOr", new SqlFieldFunction("or"));
        funcMap.put("statement", new SqlStatementFunction());
        funcMap.put("subquery", new SqlSubqueryFunction());
        funcMap.put("and", new SqlJoinFunction("and"));
        funcMap.put("or", new SqlJoinFunction("or"));
        funcMap.put("append", new AppendFunction());
        return funcMap;
    }
}
