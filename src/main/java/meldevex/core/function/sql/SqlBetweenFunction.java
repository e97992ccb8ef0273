/*
 * Wraps two bounds in a BetweenCondition for a field's where match, exposed as SQL.between, and
 * supplies its usage doc.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.query.BetweenCondition;

public class SqlBetweenFunction extends SqlFunctionBase {
    @Override
    public Object call(Object... argArr) {
        // Arguments past the second are ignored; fewer than two raise a QueryException naming the
        // function.
        if(argArr.length < 2) throw new QueryException(getName() + "()", "缺少必要的参数");
        return new BetweenCondition(argArr[0], argArr[1]);
    }

    @Override
    public String getName() {
        return "sql_between";
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        doc.signature = "SQL.between(from, to)";
        doc.description = "字段between and匹配操作";
        doc.examples = new String[]{
                "SQL.between(date1, date2)"
        };
        return doc;
    }
}
