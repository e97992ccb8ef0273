/*
 * Builds Oracle SQL strings, paging through nested rownum subqueries rather than a limit clause.
 * Metadata comes from the user_* dictionary views, so every lookup covers only the connected
 * user's objects. fillStatement binds each parameter in order, with typed setters for java.sql
 * Date and Timestamp and setObject for everything else.
 */
package meldevex.core.db.dialect;

import meldevex.core.db.Dialect;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * {@link meldevex.core.db.Dialect} for oracle datasource.
 */
public class OracleDialect extends Dialect {

    @Override
    public String forTableColumns(String schema, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("select t.column_name, t.data_type, t.nullable as is_nullable, c.comments as column_comment from ");
        sql.append("user_tab_cols t,user_col_comments c  where t.TABLE_NAME = c.table_name and t.column_name=c.column_name ");
        // Column rows are joined to their comments by table and column name; the table name is
        // uppercased to match the dictionary, and the user_ views already restrict results to the
        // current user.
        sql.append("and t.table_name='").append(table.toUpperCase()).append("'");

        return sql.toString();
    }

    @Override
    public String forSqlColumns(String sql) {
        // rownum<1 never holds, so the probe returns the columns without any rows.
        return "select * from (" + sql + ") where rownum<1";
    }

    @Override
    public String forPaginate(int pageNumber, int pageSize, String sql) {
        // Page 3 with size 10 gives startRow 21 and endRow 30; the inner query caps rownum at 30
        // and stores it as rownum_, and the outer query keeps rownum_ >= 21. The lower bound has
        // to be on the stored alias, because a rownum >= 21 filter applied directly would match
        // nothing.
        int startRow = (pageNumber - 1) * pageSize + 1;
        int endRow = pageNumber * pageSize;

        StringBuilder ret = new StringBuilder();
        ret.append("select * from ( ").append("select row_.*, rownum rownum_ from ( ");
        ret.append(" ").append(sql).append(" ) row_ where rownum <= ").append(endRow).append(") table_alias");
        ret.append(" where table_alias.rownum_ >= ").append(startRow);

        return ret.toString();
    }

    @Override
    public String forTotalCount(String sql) {
        return "select count(1) from (" + sql + ")";
    }

    @Override
    public void fillStatement(PreparedStatement stmt, Object... paras) throws SQLException {
        // JDBC parameter indexes are 1-based, so paras[0] binds to index 1.
        for (int i = 0, size = paras.length; i < size; i++)
            bindParam(stmt, i + 1, paras[i]);
    }

    private void bindParam(PreparedStatement stmt, int index, Object param) throws SQLException {
        // Timestamp does not extend java.sql.Date, so the two typed branches never overlap.
        if (param instanceof Date) {
            stmt.setDate(index, (Date) param);
        } else if (param instanceof Timestamp) {
            stmt.setTimestamp(index, (Timestamp) param);
        } else {
            stmt.setObject(index, param);
        }
    }

    @Override
    public String forTables(String schema) {
        // Lists the current user's tables with their comments; the schema argument does not enter
        // the query.
        return "select t.table_name as table_name, c.comments as table_comment " +
                " from user_tables t, user_tab_comments c where t.TABLE_NAME = c.table_name";
    }

    @Override
    public String forSchemas() {
        // The connected user doubles as both the only schema and the default schema.
        return "select user as schema_name from dual";
    }

    @Override
    public String forDefaultSchema() {
        return "select user as schema_name from dual";
    }

}
