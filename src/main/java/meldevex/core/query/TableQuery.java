/*
 * Builds one select statement over a single table. Columns come from field pairs of a name and an
 * optional alias. The where clause is made from per-field expressions, evaluated into condition
 * objects and joined with and, followed by the raw where SQL and then a suffix. Each value becomes
 * a ? placeholder, added to paramList in the order it appears in the SQL. With a null context
 * nothing is evaluated, and stored texts are used as they are.
 */
package meldevex.core.query;

import meldevex.common.ListKit;
import meldevex.common.StrKit;
import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.db.Db;
import meldevex.core.db.DbImpl;
import meldevex.core.db.Dialect;
import meldevex.core.eval.Formula;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.io.SqlTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通过字段列表获取表数据
 */
@Model(type = "table_query", ns = "clmt")
public class TableQuery extends QueryBase {
	private static final long serialVersionUID = 8953504529499423197L;

	@Prop(name = "table")
	private String tableName;
	// 旧格式的字段名列表，初始化时转换为 fieldPairs
	@Prop(name = "fields")
	private List<String> fieldList;
	@Prop(name = "fields1")
	private List<String[]> fieldPairs;
	@Prop(name = "fieldsWhere")
	private Map<String, String> fieldsWhere;

	@Init
	private void initFieldPairs() {
		if (fieldList != null) {
			fieldPairs = new ArrayList<String[]>();
			for (String item : fieldList) {
				fieldPairs.add(new String[] { item, null });
			}
			fieldList = null;
		}
	}

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String name) {
		this.tableName = name;
	}
	public List<String[]> getFieldPairs() {
		return fieldPairs;
	}
	public void setFieldPairs(List<String[]> list) {
		this.fieldPairs = list;
	}
	public Map<String, String> getFieldsWhere() {
		return fieldsWhere;
	}
	public void setFieldsWhere(Map<String, String> fields) {
		this.fieldsWhere = fields;
	}

	@Override
	protected String[] getColumns(ScriptContext context) {
		// When extra columns are set, QueryBase builds the whole column list.
		if (StrKit.notBlank(extraColumns)) {
			return super.getColumns(context);
		}
		if (ListKit.notEmpty(fieldPairs)) {
			String[] columns = new String[fieldPairs.size()];
			for (int i = 0; i < columns.length; ++i) {
				String[] pair = fieldPairs.get(i);
				// The alias wins over the field name: pairs ["id", null] and ["nm", "name"] give
				// the columns ["id", "name"].
				columns[i] = StrKit.notBlank(pair[1]) ? pair[1] : pair[0];
			}
			return columns;
		}
		else {
			DbImpl db = getDb();
			// With no pairs, the table's own fields are read from the database, and the first
			// element of each is taken as the column name.
			List<String[]> fields = db.getTableFields(this.schema != null ? this.schema : db.defaultSchema(), tableName);
			String[] columns = new String[fields.size()];
			for (int i = 0; i < columns.length; ++i) {
				columns[i] = fields.get(i)[0];
			}
			return columns;
		}
	}
	
	@Override
	public String toSql(ScriptContext context, List<Object> paramList) {
		Dialect dialect = getDb().getDataSource().getDialect();
		// select
		StringBuilder sql = new StringBuilder();
		if (ListKit.notEmpty(fieldPairs)) {
			sql.append("select ");
			int i = 0;
			for (String[] pair : fieldPairs) {
				if (i++ > 0) {
					sql.append(',');
				}
				// Names are quoted by the dialect, and an alias follows after a space, so the pair
				// ["nm", "name"] is written as nm name.
				dialect.appendObjectName(sql, pair[0]);
				if (StrKit.notBlank(pair[1])) {
					sql.append(' ');
					dialect.appendObjectName(sql, pair[1]);
				}
			}
		}
		else {
			sql.append("select *");
		}
		if (StrKit.notBlank(extraColumns)) {
			// Extra columns only have their variables replaced, so they add no parameters.
			sql.append(",").append(context != null ? ExprKit.resolveVariables(extraColumns, context) : extraColumns);
		}
		// from
		sql.append(" from ");
		dialect.appendTableName(sql, this.schema != null ? this.schema + '.' + tableName : tableName);
		// where
		StringBuilder where = new StringBuilder();
		boolean first = true;
		if (fieldsWhere != null) {
			for (Map.Entry<String, String> entry : fieldsWhere.entrySet()) {
				Object value;
				if (context != null) {
					Formula expr = ExprKit.compile(entry.getValue());
					value = expr.evaluate(context);
				}
				else {
					// Without a context, each field condition becomes an equality test with an
					// empty-string parameter.
					value = "";
				}
				// Identity comparison against the literal that ExprKit.init registers as
				// $disabled; a field whose expression yields it is left out of the where clause
				// entirely.
				if (value != "$disabled") {
					if (first) {
						first = false;
					}
					else {
						where.append(" and ");
					}
					if (value instanceof ConditionGroup) {
						StringBuilder sb = new StringBuilder();
						// The key is quoted once here and then reused for every item in the group.
						dialect.appendObjectName(sb, entry.getKey());
						appendGroup(where, sb.toString(), (ConditionGroup)value, context, paramList);
					}
					else {
						dialect.appendObjectName(where, entry.getKey());
						appendCondition(where, value, context, paramList);
					}
				}
			}
		}
		if (StrKit.notBlank(whereSql)) {
			String renderedWhere = context != null ? new SqlTemplate(whereSql).render(context, paramList) : whereSql;
			// A where template that renders to blank text adds nothing, so no stray and is left
			// behind; the rendered text is preceded by and only when a field condition came before
			// it.
			if (StrKit.notBlank(renderedWhere)) {
				where.append(first ? "" : " and ").append(renderedWhere);
			}
		}
		if (where.length() > 0) {
			sql.append(" where ").append(where);
		}
		if (StrKit.notBlank(suffix)) {
			// The suffix only has its variables replaced and is appended after the where clause.
			sql.append(" ").append(context != null ? ExprKit.resolveVariables(suffix, context) : suffix);
		}
		return sql.toString();
	}

	protected static void appendCondition(StringBuilder where, Object value, ScriptContext context,
			List<Object> paramList) {
		// Writes the test for one condition after a field name the caller has already written,
		// adding its parameters in placeholder order. Between adds low and then high. A nested
		// fragment renders its own query as an in subquery, so that query's parameters land at
		// this point. Anything else, including null and lists, goes to appendValue.
		if (value instanceof LikeCondition) { // % _
			if (((LikeCondition)value).isNegated()) {
				where.append(" not");
			}
			where.append(" like ?");
			paramList.add(((LikeCondition)value).getValue());
		}
		else if (value instanceof BetweenCondition) {
			where.append(" between ? and ?");
			paramList.add(((BetweenCondition)value).getLow());
			paramList.add(((BetweenCondition)value).getHigh());
		}
		else if (value instanceof CompareCondition) {
			String cmp = null;
			switch (((CompareCondition)value).getOperator()) {
			case 1:
				cmp = "<";
				break;
			case 2:
				cmp = ">";
				break;
			case 3:
				cmp = "<=";
				break;
			case 4:
				cmp = ">=";
				break;
			}
			where.append(cmp).append("?");
			paramList.add(((CompareCondition)value).getValue());
		}
		else if (value instanceof NotMatchCondition) {
			appendValue(where, ((NotMatchCondition)value).getValue(), true, paramList);
		}
		else if (value instanceof SqlExpression) {
			where.append(' ').append(((SqlExpression)value).getSql());
		}
		else if (value instanceof NestedFragment) {
			String sql = ((NestedFragment)value).getQuery().toSql(context, paramList);
			where.append(" in (").append(sql).append(")");
		}
		else {
			appendValue(where, value, false, paramList);
		}
	}

	private static void appendValue(StringBuilder where, Object value, boolean isNegated,
			List<Object> paramList) {
		// Null becomes is null, or is not null when negated. A list of n values becomes in(...)
		// around SqlTemplate.placeholders(n), and all of its values are added. Anything else
		// becomes =? or <>?.
		if (value == null) {
			where.append(!isNegated ? " is null" : " is not null");
		}
		else if (value instanceof List) {
			if (isNegated) {
				where.append(" not");
			}
			where.append(" in(")
					.append(SqlTemplate.placeholders(((List<?>)value).size()))
					.append(")");
			paramList.addAll((List<?>)value);
		}
		else {
			where.append(!isNegated ? "=?" : "<>?");
			paramList.add(value);
		}
	}

	/**
	 * @param where _WHERE
	 * @param key 条件字段名
	 * @param cds 条件
	 */
	protected static void appendGroup(StringBuilder where, String key, ConditionGroup cds, ScriptContext context,
			List<Object> paramList) {
		where.append('(');
		// Writes the group in parentheses: the key and a condition for each item, joined by the
		// group operator, with nested groups recursing into parentheses of their own. For example,
		// key status with operator or and items 1 and null gives (status=? or status is null) and
		// one parameter.
		boolean first = true;
		for (Object item : cds.items) {
			if (first) {
				first = false;
			}
			else {
				where.append(' ').append(cds.getOperator()).append(' ');
			}
			if (!(item instanceof ConditionGroup)) {
				where.append(key);
				appendCondition(where, item, context, paramList);
			}
			else {
				appendGroup(where, key, (ConditionGroup)item, context, paramList);
			}
		}
		where.append(')');
	}

	@Override
	protected void resolveTemplates(TemplateResolver resolver) {
		if (fieldsWhere != null) {
			for (Map.Entry<String, String> entry : fieldsWhere.entrySet()) {
				// This query itself is passed as the listener.
				String expr = resolver.resolveActive(entry.getValue(), TemplateResolver.VALUE_MARKER, this);
				if (expr != null) {
					// The map entry is rewritten in place, so resolution permanently changes this
					// query; a null result keeps the old text.
					entry.setValue(expr);
				}
			}
		}
		if (StrKit.notBlank(extraColumns)) {
			String expr = resolver.resolveActive(extraColumns, TemplateResolver.TEXT_MARKER, this);
			if (expr != null) {
				this.extraColumns = expr;
			}
		}
		if (StrKit.notBlank(whereSql)) {
			String expr = resolver.resolveActive(whereSql, TemplateResolver.TEXT_MARKER, this);
			if (expr != null) {
				whereSql = expr;
			}
		}
		if (StrKit.notBlank(suffix)) {
			String expr = resolver.resolveActive(suffix, TemplateResolver.TEXT_MARKER, this);
			if (expr != null) {
				this.suffix = expr;
			}
		}
	}

}
