/*
 * Combines several match conditions on one field into a ConditionGroup joined by the connector
 * word, leaving out $disabled entries; fieldAnd and fieldOr are two instances differing only in
 * the connector.
 */
package meldevex.core.function.sql;

import meldevex.core.eval.FunctionDoc;
import meldevex.core.query.ConditionGroup;

import java.util.ArrayList;

/**
 * 用于把字段的多项匹配条件，在它们不为$disabled的情况下用 AND 或 OR 符号连接起来
 * 例如：SQL.fieldAnd(SQL.gt(node.startTime), SQL.lt(node.endTime))
 */
public class SqlFieldFunction extends SqlFunctionBase {
    /**
     * Passed unchanged to ConditionGroup and also used to build the function name and doc text.
     */
    private String connector;

    public SqlFieldFunction(String connector) {
        this.connector = connector;
    }

    @Override
    public Object call(Object... argArr) {
        ArrayList<Object> valList = new ArrayList<>();
        for(Object arg : argArr) {
            if(arg != "$disabled")
                valList.add(arg);
        }
        // With nothing left the call itself yields "$disabled", so an enclosing fieldAnd or
        // fieldOr can leave it out in turn; a single remaining condition is returned bare rather
        // than as a one-item group.
        if(valList.size() == 0) return "$disabled";
        if(valList.size() == 1) return valList.get(0);
        return new ConditionGroup(connector, valList);
    }

    @Override
    public String getName() {
        // "and" becomes "fieldAnd" and "or" becomes "fieldOr"; an empty connector would make
        // charAt(0) throw.
        return "field" + Character.toUpperCase(connector.charAt(0)) + connector.substring(1);
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        doc.description = "把某个字段的多项where匹配条件以 " + connector + " 方式组合在一起；\n结果为$disabled的项会被忽略，若所有项均为$disabled，则整个条件无效";
        doc.signature = "SQL." + getName() + "(condition1, condition2 [, ...])";
        if("and".equals(connector)) {
            doc.examples = new String[] {
                    "SQL.fieldAnd(SQL.gte(date1), SQL.lte(date2))",
                    "SQL.fieldAnd(\n\t\tif(date1!=null, SQL.gte(date1), $disabled), \n\t\tif(date2!=null, SQL.lte(date2), $disabled)\n\t)"
            };
        }
        else if("or".equals(connector)) {
            doc.examples = new String[] {
                    "SQL.fieldOr(null, 1)"
            };
        }
        return doc;
    }
}
