/*
 * One class serves the four comparison helpers, with the operator code fixed at construction
 * deciding the name, the doc text and the code passed to CompareCondition.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.query.CompareCondition;

/**
 * 数据库字段的比较匹配条件，operator：1为 <，2为 >，3为 <=，4为 >=
 */
public class SqlCompareFunction extends SqlFunctionBase {
    /**
     * Stays 0 when the no-argument constructor is used, which selects the fallback name
     * "sql_compare".
     */
    private int operator;

    public SqlCompareFunction() {

    }

    public SqlCompareFunction(int operator) {
        this.operator = operator;
    }

    @Override
    public Object call(Object... argArr) {
        if(argArr.length < 1) throw new QueryException(getName() + "()", "缺少必要的参数");
        // Only the first argument is used; the operator is carried into the condition as its raw
        // code.
        return new CompareCondition(argArr[0], operator);
    }

    @Override
    public String getName() {
        switch (operator) {
            case 1:
                return "lt";
            case 2:
                return "gt";
            case 3:
                return "lte";
            case 4:
                return "gte";
            default:
                return "sql_compare";
        }
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        // An operator outside 1 to 4 matches no case, so the returned doc has no signature or
        // description set.
        switch (operator) {
            case 1:
                doc.signature = "SQL.lt(data)";
                doc.description = "小于 <";
                break;
            case 2:
                doc.signature = "SQL.gt(data)";
                doc.description = "大于 >";
                break;
            case 3:
                doc.signature = "SQL.lte(data)";
                doc.description = "小于等于 <=";
                break;
            case 4:
                doc.signature = "SQL.gte(data)";
                doc.description = "大于等于 >=";
                break;
        }
        return doc;
    }
}
