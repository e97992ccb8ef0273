/*
 * Base for database-specific SQL: subclasses build the text for column, table and schema listing,
 * pagination and total counts. The shared defaults bind parameters in order and append object and
 * table names verbatim.
 */
package meldevex.core.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public abstract class Dialect {

    public abstract String forTableColumns(String schemaName, String tableName);

    public abstract String forSqlColumns(String sql);

    public abstract String forPaginate(int pageNumber, int pageSize, String sql);

    public abstract String forTotalCount(String sql);

    public abstract String forTables(String schemaName);

    public abstract String forSchemas();

    public abstract String forDefaultSchema();

    public void fillStatement(PreparedStatement pst, Object... paras) throws SQLException {
        for (int i = 0; i < paras.length; i++) {
            // JDBC parameters are 1-based, so paras[0] binds to index 1.
            pst.setObject(i + 1, paras[i]);
        }
    }

    public void appendObjectName(StringBuilder sql, String objectName) {
        sql.append(objectName);
    }

    public void appendTableName(StringBuilder sql, String tableName) {
        sql.append(tableName);
    }
}
