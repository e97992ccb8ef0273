/*
 * Builds H2 SQL strings for column and table metadata, zero-row column probes, page slicing and
 * row counts, mostly by wrapping or appending to the caller's SQL. Schema and table names are
 * uppercased before they go into the information_schema filters, matching how H2 stores unquoted
 * identifiers by default.
 */
package meldevex.core.db.dialect;

import meldevex.common.StrKit;
import meldevex.core.db.Dialect;

/**
 * H2Dialect.
 */
public class H2Dialect extends Dialect {

    @Override
    public String forTableColumns(String schema, String table) {
        StringBuilder sql = new StringBuilder();
        sql.append("select column_name, type_name data_type, remarks column_comment, ");
        sql.append("is_nullable from information_schema.columns where ");
        // With a blank schema the schema filter is left out, so columns of a same-named table in
        // every schema are returned.
        if (StrKit.notBlank(schema))
            sql.append("table_schema='").append(schema.toUpperCase()).append("' and ");
        sql.append("table_name='").append(table.toUpperCase()).append("'");

        return sql.toString();
    }

    @Override
    public String forSqlColumns(String sql) {
        // The condition 1=2 is never true, so the query yields the result's columns with no rows.
        return "select * from (" + sql + ") where 1=2";
    }

    @Override
    public String forPaginate(int pageNumber, int pageSize, String sql) {
        // Pages start at 1: page 3 with size 10 gives offset 10*(3-1)=20, so " limit 20, 10"
        // returns rows 21 to 30.
        int offset = pageSize * (pageNumber - 1);
        StringBuilder ret = new StringBuilder();
        ret.append(sql);
        ret.append(" limit ").append(offset).append(", ").append(pageSize);

        return ret.toString();
    }

    @Override
    public String forTotalCount(String sql) {
        return "select count(1) from (" + sql + ")";
    }

    @Override
    public String forTables(String schema) {
        return  "select table_name, remarks table_comment from information_schema.tables where " +
            "table_schema='" + schema.toUpperCase() + "' and table_type='TABLE'";
    }

    @Override
    public String forSchemas() {
        return "select schema_name from information_schema.schemata where schema_name<>'INFORMATION_SCHEMA'";
    }

    @Override
    public String forDefaultSchema() {
        return "select schema_name from information_schema.schemata where is_default=true";
    }

}
