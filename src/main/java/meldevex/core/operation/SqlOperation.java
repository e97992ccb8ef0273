/*
 * Runs one SQL statement from a template, either once or as a batch. The template renders the text
 * with placeholders and collects the parameters. When it also holds expressions, evaluateRows
 * turns them into row maps; each row is bound in a pushed context scope, and any Formula
 * parameters are evaluated against it.
 */
package meldevex.core.operation;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.db.DbImpl;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.io.SqlTemplate;
import meldevex.core.eval.Formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Model(ns="clmt", type="sql_operation")
public class SqlOperation  extends DbOperation {
    private static final long serialVersionUID = -5621552577040437633L;
    @Prop(name="sql")
    private String sql;

    public SqlOperation() {
    }

    @Override
    public boolean execute(ScriptContext pCtx) {
        List<Object> params = new ArrayList<Object>();
        SqlTemplate template = new SqlTemplate(sql);
        String res = template.render(pCtx, params);
        List<Map<String, Object>> values = null;
        if (template.getExpressionCache() != null) {
            values = evaluateRows(template.getExpressionCache(), pCtx);
        }
        DbImpl db = getDb();
        // An empty row list runs nothing, while a null one runs the statement once with the
        // rendered parameters.
        if (values != null) {
            if (values.size() > 0) {
                List<Object[]> batchArgs = new ArrayList<Object[]>();
                pCtx.push();
                for (Map<String, ?> item : values) {
                    bindRow(item, pCtx);
                    Object[] args = new Object[params.size()];
                    for (int i = 0; i < args.length; i++) {
                        Object p = params.get(i);
                        // Formula parameters are evaluated per row; other parameters are reused as
                        // rendered.
                        if (p instanceof Formula) {
                            Formula f = (Formula) p;
                            p = f.evaluate(pCtx);
                        }
                        args[i] = p;
                    }
                    batchArgs.add(args);
                }
                pCtx.pop();
                // One row goes through update; two or more go to batch with a batch size of 50.
                if (batchArgs.size() == 1) {
                    db.update(res, batchArgs.get(0));
                } else {
                    db.batch(res, batchArgs, 50);
                }
            }
        } else {
            if (params.size() > 0) {
                db.update(res, params.toArray());
            } else {
                db.update(res);
            }
        }
        return true;
    }

    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    protected void doBindParams(TemplateResolver binder) {
        // The resolved text replaces sql in place, so later runs render the bound statement.
        String newSql = binder.resolveActive(sql, TemplateResolver.TEXT_MARKER, this);
        if (newSql != null) {
            sql = newSql;
        }
    }

    public String getSql() {
        return sql;
    }
}
