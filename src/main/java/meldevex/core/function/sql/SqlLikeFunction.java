/*
 * Turns a LIKE pattern string into a LikeCondition, negated for the notLike variant, and documents
 * SQL.like or SQL.notLike according to that flag.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.query.LikeCondition;

public class SqlLikeFunction extends SqlFunctionBase {
    /**
     * False unless set; the registry builds one instance with false for like and one with true for
     * notLike.
     */
    private boolean negated;

    public SqlLikeFunction() {}
    
    public SqlLikeFunction(boolean negated) {
        this.negated = negated;
    }

    @Override
    public Object call(Object... argArr) {
        if(argArr.length < 1) throw new QueryException(getName() + "()", "缺少必要的参数");
        // Null and non-String values such as numbers are rejected rather than converted.
        if(!(argArr[0] instanceof String)) throw new QueryException(getName() + "()", "的参数应该为字符串");
        return new LikeCondition((String) argArr[0], negated);
    }

    @Override
    public String getName() {
        // Both variants report "sql_like", so error messages from notLike also name sql_like().
        return "sql_like";
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        if(!negated) {
            doc.signature = "SQL.like(str)";
            doc.description = "字段like匹配操作";
            doc.examples = new String[] { "SQL.like('%' + name + '%')" };
        }
        else {
            doc.signature = "SQL.notLike(str)";
            doc.description = "字段 not like 匹配操作";
            doc.examples = new String[] { "SQL.notLike('%' + name + '%')" };
        }
        return doc;
    }
}
