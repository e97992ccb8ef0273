/*
 * Builds MySQL SQL strings for column and table metadata, zero-row column probes, page slicing and
 * counts, and quotes identifiers with backticks. Names are used exactly as given, without
 * uppercasing. Derived tables carry the alias _sql because MySQL requires an alias on a subquery
 * in FROM.
 */
package meldevex.core.db.dialect;

import meldevex.common.StrKit;
import meldevex.core.db.Dialect;

/**
 * MysqlDialect.
 */
public class MysqlDialect extends Dialect {

    @Override
    public String forTableColumns(String schema, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("select column_name, column_type data_type, column_comment, ");
        sql.append("is_nullable from information_schema.columns where ");
        // A blank schema drops the schema filter, so a table name that exists in several schemas
        // returns all their columns.
        if (StrKit.notBlank(schema))
            sql.append("table_schema='").append(schema).append("' and ");
        sql.append("table_name='").append(table).append("'");

        return sql.toString();
    }

    @Override
    public String forSqlColumns(String sql) {
        return "select _sql.* from (" + sql + ") _sql where 1=2";
    }

    @Override
    public String forPaginate(int pageNumber, int pageSize, String sql) {
        // Page 2 with size 25 gives offset 25*(2-1)=25 and " limit 25, 25", which returns rows 26
        // to 50.
        int offset = pageSize * (pageNumber - 1);
        StringBuilder ret = new StringBuilder();
        ret.append(sql);
        ret.append(" limit ").append(offset).append(", ").append(pageSize);

        return ret.toString();
    }

    @Override
    public String forTotalCount(String sql) {
        return "select count(1) from (" + sql + ") _sql";
    }

    @Override
    public void appendObjectName(StringBuilder ret, String objName) {
        ret.append('`').append(objName).append('`');
    }

    @Override
    public void appendTableName(StringBuilder ret, String tableName) {
        // Only a dot after the first character splits the name: "db.user" becomes `db`.`user`,
        // "a.b.c" becomes `a`.`b.c`, and a name with no dot or a leading dot (index 0) is quoted
        // whole.
        int index = tableName.indexOf('.');
        if (index > 0) {
            ret.append('`').append(tableName.substring(0, index)).append("`.`").append(tableName.substring(index+1)).append('`');
        } else {
            ret.append('`').append(tableName).append('`');
        }
    }

    @Override
    public String forTables(String schema) {
        // table_type 'BASE TABLE' keeps real tables and leaves out views.
        return "select table_name, table_comment from information_schema.tables where table_schema='" + schema + "' " +
                "and table_type='BASE TABLE'";
    }

    @Override
    public String forSchemas() {
        return "select schema_name from information_schema.schemata";
    }

    @Override
    public String forDefaultSchema() {
        // database() returns the connection's current database, which serves as the default
        // schema.
        return "select database() db_name";
    }

}
