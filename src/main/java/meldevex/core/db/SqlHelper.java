/*
 * Rewrites SQL text with regexes to build count queries for paging. getTotalRowSql removes
 * everything before the first "from", removes each order by clause, and puts "select count(*)" in
 * front.
 */
package meldevex.core.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlHelper {
    private static final Pattern orderByPattern = Pattern.compile("order\\s+by\\s+[^,\\s]+(\\s+asc|\\s+desc)?" +
            "(\\s*,\\s*[^,\\s]+(\\s+asc|\\s+desc)?)*", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern selectFromPattern = Pattern.compile("(^\\s*select\\s+[\\s\\S]+?(\\s+|\\)))from", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern groupByPattern = Pattern.compile(".+?\\s+group\\s+by\\s+.+?", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    /**
     * Remove order by statement in a sql
     */
    public static String removeOrderBy(String sql) {
        // Removes each order by clause, for example "select * from t order by a desc, b" becomes
        // "select * from t ".
        return orderByPattern.matcher(sql).replaceAll("");
    }

    public static String getSqlExceptSelect(String sql) {
        Matcher m = selectFromPattern.matcher(sql);
        if (m.find()) {
            // Group 1 ends just before "from", so "select id, name from user" gives "from user".
            return sql.substring(m.end(1));
        } else {
            return null;
        }
    }

    public static boolean isGroupBySql(String sql){
        // True when "group by" appears after some other text.
        return groupByPattern.matcher(sql).find();
    }

    public static String getTotalRowSql(String sql) {
        // If the SQL has no select ... from part, left is null and removeOrderBy throws
        // NullPointerException.
        String left = getSqlExceptSelect(sql);
        return "select count(*) " + removeOrderBy(left);
    }
}
