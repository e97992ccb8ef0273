/*
 * Resolves a query defined in the current template by name and wraps it in a NestedFragment for
 * use as a subquery; unlike the other SQL helpers it extends SingleArgFunction and works on
 * CallArgs instead of an argument array.
 */
package meldevex.core.function.sql;

import meldevex.common.StrKit;
import meldevex.core.component.BaseComponent;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.expr.ScriptContext;
import meldevex.core.query.NestedFragment;
import meldevex.core.query.QueryNode;

public class SqlSubqueryFunction extends SingleArgFunction {

    @Override
    public Object invoke(CallArgs args) {
        if(args.size() < 1) throw new QueryException(getName() + "()", "缺少必要的参数");
        // The name comes from the first argument node's value, e.g. user_query in
        // SQL.subquery(user_query).
        String queryName = StrKit.toStr(args.getNode(0).getValue(), true);
        // The call context must be a ScriptContext; the query name is looked up through the
        // engine templet's results.
        BaseComponent component = ((ScriptContext) args.getHandler()).getEngine().getTarget().findResult(queryName);
        // When the lookup finds nothing or the result is not a QueryNode component, a
        // NestedFragment holding null is returned instead of raising an error.
        if(BaseComponent.isComponentInstance(component, QueryNode.class))
            return new NestedFragment(component.resolveAs(QueryNode.class));
        return new NestedFragment(null);
    }

    @Override
    public String getName() {
        // Unlike the other helpers, this name already includes the "SQL." prefix.
        return "SQL.subquery";
    }

    @Override
    public FunctionDoc getDoc() {
        FunctionDoc doc = new FunctionDoc();
        doc.signature = "SQL.subquery(query)";
        doc.description = "在表查询的WHERE匹配条件中，或是在sql语句中使用，引用模板中定义的数据库查询作为子查询";
        doc.paramNames = new String[] { "query" };
        doc.paramDescriptions = new String[] { "当前模板中定义的表查询或sql查询" };
        doc.examples = new String[] {
                "SQL语句: select * from @(SQL.subquery(user_query)) _sub where ... ",
                "WHERE匹配条件: =SQL.subquery(id_query)"
        };
        return doc;
    }
}
