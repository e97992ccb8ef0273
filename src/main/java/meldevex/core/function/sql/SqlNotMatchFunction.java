/*
 * Wraps the first argument in a NotMatchCondition for SQL.notEqual and SQL.notIn; it does not
 * override getDoc.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.QueryException;
import meldevex.core.query.NotMatchCondition;

public class SqlNotMatchFunction extends SqlFunctionBase {
    @Override
    public Object call(Object... argArr) {
        if(argArr.length < 1) throw new QueryException(getName() + "()", "缺少必要的参数");
        return new NotMatchCondition(argArr[0]);
    }

    @Override
    public String getName() {
        return "sql_notMatch";
    }
}
