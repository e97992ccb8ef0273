package meldevex.core.query;

import meldevex.common.model.DataTypeUtil;
import meldevex.common.model.Prop;
import meldevex.core.api.ReservedKeys;
import meldevex.core.component.ConditionalComponent;
import meldevex.core.db.Db;
import meldevex.core.db.DbImpl;
import meldevex.core.db.Page;
import meldevex.core.db.Record;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A data query of a templet: runs its SQL, values bound as parameters, and publishes the rows as a
 * DataSet under its name. Given $pageNum and $pageSize, a query that the request names as a target
 * publishes that page only, with the page count and the total under $pageCount and $totalCount.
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
		Object pageNum = context.getValue(ReservedKeys.KEY_PAGE_NUM);
		Object pageSize = context.getValue(ReservedKeys.KEY_PAGE_SIZE);
		Object targets = context.getValue("target");
		if (pageNum != null && pageSize != null && targets instanceof List && ((List<?>) targets).contains(name)) {
			Page<Record> page = getDb().paginate((Integer) DataTypeUtil.transData(pageNum, Integer.class),
					(Integer) DataTypeUtil.transData(pageSize, Integer.class), sql, params.toArray());
			context.putNamedObject(ReservedKeys.KEY_PAGE_COUNT, page.getTotalPage());
			context.putNamedObject(ReservedKeys.KEY_TOTAL_COUNT, page.getTotalRow());
			context.putNamedObject(name, new DataSet(name, page.getList()));
			return true;
		}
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
