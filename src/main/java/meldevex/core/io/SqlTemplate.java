package meldevex.core.io;

import meldevex.common.VariableKit;
import meldevex.core.eval.Formula;
import meldevex.core.eval.ValueSupplier;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.operation.ExpressionEngine;
import meldevex.core.query.NestedFragment;
import meldevex.core.query.SqlExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQL text with values written as @name, @a.b or @(expression). Rendering puts a '?' for each value
 * and adds the value to the parameter list; a list gives one '?' per item, SQL.statement(..) its
 * text and SQL.subquery(..) the bracketed subquery. Text inside quotes is left as it is, and "@@"
 * stays in the SQL. A ${expression} is replaced by the text it gives before that, so the @
 * references in that text are bound too.
 * <p>An expression that gives grid cells (their replicas) gives one value per row: it is registered
 * in the expression cache and its parameter is the Formula that reads the row's value.
 */
public class SqlTemplate {
	private String sql;
	private ExpressionEngine expressionCache;
	
	public SqlTemplate(String sql) {
		this.sql = sql;
	}
	
	public ExpressionEngine getExpressionCache() {
		return expressionCache;
	}
	
	public String render(ScriptContext context, List<Object> params) {
		sql = ExprKit.resolveVariables(sql, context);
		StringBuilder sb = new StringBuilder(sql.length());
		int pos = 0;
		int[] span;
		while ((span = nextReference(pos)) != null) {
			sb.append(sql, pos, span[0]);
			Formula formula = ExprKit.compile(expressionOf(span));
			Object value = formula.evaluate(context);
			if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof ValueSupplier) {
				if (expressionCache == null) {
					expressionCache = new ExpressionEngine();
				}
				params.add(expressionCache.register(formula, context, "_sql_row_" + params.size()));
				sb.append('?');
			} else {
				appendValue(sb, value, context, params);
			}
			pos = span[1];
		}
		sb.append(sql, pos, sql.length());
		return sb.toString();
	}
	
	private static void appendValue(StringBuilder sb, Object value, ScriptContext context, List<Object> params) {
		if (value instanceof NestedFragment) {
			sb.append('(').append(((NestedFragment) value).getQuery().toSql(context, params)).append(')');
		} else if (value instanceof SqlExpression) {
			sb.append(((SqlExpression) value).getSql());
		} else if (value instanceof List) {
			sb.append(placeholders(((List<?>) value).size()));
			params.addAll((List<?>) value);
		} else {
			sb.append('?');
			params.add(value);
		}
	}
	
	/**
	 * The names the SQL refers to: "@a.b" for a reference, and the names read by an @(expression)
	 * or a ${expression}, with the @ references written in the strings of the latter.
	 */
	public List<String> collectVariables(List<String> names) {
		if (names == null) {
			names = new ArrayList<String>();
		}
		final List<String> all = names;
		VariableKit.get(new VariableKit.Context() {
			public String replaceVariable(String expr) {
				for (String name : ExprKit.listNames(ExprKit.compile(expr), null)) {
					if (!all.contains(name)) {
						all.add(name);
					}
				}
				new SqlTemplate(expr.replace('\'', ' ').replace('"', ' ')).collectVariables(all);
				return null;
			}
		}).replaceVariables(sql, null);
		int pos = 0;
		int[] span;
		while ((span = nextReference(pos)) != null) {
			List<String> found = sql.charAt(span[0] + 1) == '('
					? ExprKit.listNames(ExprKit.compile(expressionOf(span)), null)
					: Collections.singletonList(sql.substring(span[0], span[1]));
			for (String name : found) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
			pos = span[1];
		}
		return names;
	}
	
	/**
	 * "?,?,?" for 3.
	 */
	public static String placeholders(int count) {
		StringBuilder sb = new StringBuilder(count * 2);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
	
	private String expressionOf(int[] span) {
		return sql.charAt(span[0] + 1) == '(' ? sql.substring(span[0] + 2, span[1] - 1) : sql.substring(span[0] + 1, span[1]);
	}
	
	/**
	 * Start and end of the next reference from pos, or null.
	 */
	private int[] nextReference(int pos) {
		int len = sql.length();
		char quote = 0;
		for (int i = pos; i < len; i++) {
			char c = sql.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"' || c == '`') {
				quote = c;
			} else if (c == '@' && i + 1 < len) {
				char next = sql.charAt(i + 1);
				if (next == '@') {
					i++;
				} else if (next == '(') {
					int end = closingBracket(i + 1);
					if (end > 0) {
						return new int[] { i, end + 1 };
					}
				} else if (Character.isJavaIdentifierStart(next)) {
					int end = i + 2;
					while (end < len && (Character.isJavaIdentifierPart(sql.charAt(end))
							|| sql.charAt(end) == '.' && end + 1 < len && Character.isJavaIdentifierStart(sql.charAt(end + 1)))) {
						end++;
					}
					return new int[] { i, end };
				}
			}
		}
		return null;
	}
	
	private int closingBracket(int open) {
		int depth = 0;
		char quote = 0;
		for (int i = open; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				}
			} else if (c == '\'' || c == '"') {
				quote = c;
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return i;
			}
		}
		return -1;
	}
	
}
