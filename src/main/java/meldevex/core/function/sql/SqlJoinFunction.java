/*
 * Joins SQL condition strings with "and" or "or", skipping blank ones, and wraps the result in
 * parentheses only when two or more parts remain, so it can nest inside another join without
 * changing precedence.
 */
package meldevex.core.function.sql;

import meldevex.common.StrKit;
import meldevex.core.eval.FunctionDoc;

/**
 * 将一组条件如 A and B and C 这样组合，多个独立条件组合时使用 SQL.and()
 * 如果某个条件语句不存在，就自动舍弃；
 * e.g. SQL.and('org=@orgId', if(type!=null, 'type=@type', ''), 'flag=1')
 */
public class SqlJoinFunction extends SqlFunctionBase {
    private String connector;

    public SqlJoinFunction(String connector) {
        this.connector = connector;
    }

    @Override
    public Object call(Object... argArr) {
        StringBuilder sb = new StringBuilder();
        int conCount = 0;
        for(Object arg : argArr) {
            String conStr = StrKit.toStr(arg, false);
            if(StrKit.notBlank(conStr)) {
                // The pre-increment puts the connector before every part after the first, so no
                // leading or trailing connector appears.
                if(++conCount > 1) sb.append(" ").append(connector).append(" ");
                sb.append(conStr);
            }
        }
        if(conCount == 0) return "";
        if(conCount == 1) return sb.toString();
        // For 'a', '', 'b' with "and" this yields "(a and b)"; a single part stays bare and no
        // parts give "".
        return sb.insert(0, '(').append(')').toString();
    }

    @Override
    public String getName() {
        return connector;
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        doc.description = "把一组条件语句以 " + connector + " 方式组合在一起；其中可存在空项，函数会自动处理";
        doc.signature = "SQL." + connector + "(condition1, condition2, condition3, condition4)";
        doc.examples = new String[] { "SQL." + connector + "('org=@orgId', if(type!=null, 'type=@type', ''), 'flag=1')" };
        return doc;
    }
}
