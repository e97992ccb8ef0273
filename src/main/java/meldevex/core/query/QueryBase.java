package meldevex.core.query;

import meldevex.common.model.Prop;
import meldevex.core.component.ConditionalComponent;
import meldevex.core.db.Db;
import meldevex.core.db.DbImpl;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A data query of a templet: runs its SQL, values bound as parameters, and publishes the rows as a
 * DataSet under its name.
 */
public abstract class QueryBase extends ConditionalComponent implements QueryNode {
	private static final long serialVersionUID = -2950874120667402719L;

	@Prop(name = "extraColumns")
	protected String extraColumns;
	@Prop(name = "where")
	protected String whereSql;
	@Prop(name = "suffix")
	protected String suffix;
	@Prop(name = "dataSource")
	protected String dataSourceName;
	@Prop(name = "schema")
	protected String schema;

	/**
	 * The named data source, or the current one when no name is set.
	 */
	protected DbImpl getDb() {
		return dataSourceName != null ? Db.use(dataSourceName) : Db.use();
	}

	/**
	 * The result columns, read from the statement's metadata.
	 */
	protected String[] getColumns(ScriptContext context) {
		List<Object> params = new ArrayList<Object>();
		String sql = toSql(context, params);
		return getDb().getSqlFields(sql, params.toArray());
	}

	@Override
	protected boolean executeBody(ScriptContext context) {
		List<Object> params = new ArrayList<Object>();
		String sql = toSql(context, params);
		context.putNamedObject(name, new DataSet(name, getDb().query(sql, params.toArray())));
		return true;
	}

	/**
	 * A skipped query is still there, unexecuted, so that isExe() can tell.
	 */
	@Override
	protected void skipExecution(ScriptContext context) {
		super.skipExecution(context);
		context.putNamedObject(name, new DataSet(name, null));
	}

	@Override
	protected void resolveBody(TemplateResolver resolver) {
		resolveTemplates(resolver);
	}

	protected abstract void resolveTemplates(TemplateResolver resolver);
}
