/*
 * Wraps a raw SQL fragment in a SqlExpression so it is spliced into the executed SQL, after
 * checking in order that an argument exists, is a String and is not blank.
 */
package meldevex.core.function.sql;

import meldevex.common.StrKit;
import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.query.SqlExpression;

public class SqlStatementFunction extends SqlFunctionBase {
    @Override
    public Object call(Object... argArr) {
        if(argArr.length < 1) throw new QueryException(getName() + "()", "缺少必要的参数");
        // The type check comes before the blank check so the cast below cannot fail; a null
        // argument fails here as well.
        if(!(argArr[0] instanceof String)) throw new QueryException(getName() + "()", "的参数应该为字符串");
        String sql = (String) argArr[0];
        if(StrKit.isBlank(sql)) throw new QueryException(getName() + "()", "的参数不能为空");
        return new SqlExpression(sql);
    }

    @Override
    public String getName() {
        return "sql_statement";
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        doc.signature = "SQL.statement(sqlStr)";
        doc.description = "在数据查询或提交操作的字段设置中使用，把参数sql语句片段拼接到执行sql中";
        return doc;
    }
}
