/*
 * Builds an optional SQL condition fragment: a connector word followed by a condition, or an empty
 * string when the condition is blank, so the result can be spliced into a statement either way.
 */
package meldevex.core.function.sql;

import meldevex.common.StrKit;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

@QueryDoc(
        description = "在sql语句中添加条件内容，prefix为关联前缀，content为内容；\n" +
                "如果content不为空，在sql中顺次添加关联前缀和内容，\n" +
                "如果content为空，就什么也不添加",
        syntax = "SQL.appen(prefix, content)", example="SQL.append('and', if(name!=null, 'user_name=@name', ''))"
)
public class AppendFunction extends SqlFunctionBase {
    @Override
    public Object call(Object... argArr) {
        if(argArr.length < 2) throw new QueryException(getName() + "()", "缺少必要的参数");
        String connector = StrKit.toStr(argArr[0], true);
        String condition = StrKit.toStr(argArr[1], true);
        // With 'and' and 'user_name=@name' this yields "and user_name=@name"; only the condition
        // is checked for blankness, not the connector.
        return StrKit.notBlank(condition) ? connector + " " + condition: "";
    }

    @Override
    public String getName() {
        return "append";
    }
}
