/*
 * Runs SQL through one MeldevexDataSource, building Record lists from query results and assembling
 * insert, update and delete statements whose names are quoted by the dialect and whose values are
 * bound as parameters. The single-row write methods build their SQL and pass it to update or
 * saveRecord. The list variants build one SQL template from the first record and bind every
 * record's values by the column names it collected. tx stores its connection as the data source's
 * thread-local connection while the atom runs, and a tx call made during that run joins it. The
 * only mutable instance state is the sqlLog flag, which controls info-level logging.
 */
package meldevex.core.db;

import meldevex.common.JsonKit;
import meldevex.core.query.SqlExpression;
import meldevex.core.log.MeldevexLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Runs SQL against one MeldevexDataSource. Every failure is wrapped in MeldevexDbException, and each
 * call borrows a connection and returns it in finally.
 */
public class DbImpl {

    /**
     * Shared zero-length argument array for the parameterless overloads, so their args.length > 0
     * checks skip fillStatement.
     */
    private static final Object[] emptyArgs = new Object[0];
    /**
     * Matches one or more dot-separated names ending in lower-case ".nextval", each name either
     * double-quoted or a letter followed by letters, digits, _, $ or #. For example
     * seq_user.nextval and app."Seq".nextval match, while 1seq.nextval and seq.NEXTVAL do not.
     */
    private static final Pattern ORACLE_SEQUENCE_NEXTVAL = Pattern.compile(
            "(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*)(\\.(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*))*\\.nextval");
    private MeldevexDataSource dataSource;
    /**
     * When true, successful statements and update counts are logged at info level; failures are
     * logged as warnings regardless. Taken from the config in the constructor and changeable
     * through setLog.
     */
    private boolean sqlLog = false;

    public DbImpl(DbConfig config) {
        this(config, null);
    }

    /**
     * sqlLog is copied from the config once here, so later changes to the config flag are not seen
     * by this instance.
     */
    public DbImpl(DbConfig config, DataSourceProvider provider) {
        this.dataSource = new MeldevexDataSource(config, provider);
        this.sqlLog = config.isSqlLog();
    }

    public MeldevexDataSource getDataSource() {
        return dataSource;
    }

    /**
     * find and query differ only in the boolean passed through queryRecords to
     * RecordBuilder.buildList. The unchecked casts depend on that builder returning elements of
     * the matching type.
     */
    public List<Record> find(String sql, Object... args) {
        return (List<Record>) this.queryRecords(sql, false, args);
    }

    public List<Record> find(String sql) {
        return (List<Record>) this.queryRecords(sql, false, emptyArgs);
    }

    public List<QueryRecord> query(String sql, Object... args) {
        return (List<QueryRecord>) this.queryRecords(sql, true, args);
    }

    public List<QueryRecord> query(String sql) {
        return (List<QueryRecord>) this.queryRecords(sql, true, emptyArgs);
    }

    /**
     * Logs the SQL before running it, binds parameters only when there are any, and closes the
     * result set and statement on both the success and the failure path. On failure the SQL is
     * logged again with the exception, and the exception is rethrown wrapped.
     */
    private List<? extends Record> queryRecords(String sql, boolean query, Object... args) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            this.logSql(sql, args, null);
            conn = this.dataSource.getConnection();
            stmt = conn.prepareStatement(sql);
            if (args.length > 0) {
                dataSource.getDialect().fillStatement(stmt, args);
            }

            rs = stmt.executeQuery();
            // A raw List is used because the element type depends on the query flag.
            List result = RecordBuilder.buildList(this, rs, query);
            this.closeResources(rs, stmt);
            return result;
        } catch (Exception e) {
            this.logSql(sql, args, e);
            this.closeResources(rs, stmt);
            throw new MeldevexDbException(e);
        } finally {
            this.dataSource.close(conn);
        }
    }

    /**
     * Builds a single Record from the result set with RecordBuilder.build. saveOrUpdate and
     * paginate use it for count(*) queries and read the count with getData().
     */
    public Record findFirst(String sql, Object... args) {
        Connection conn = null;
        try {
            this.logSql(sql, args, null);
            conn = this.dataSource.getConnection();
            PreparedStatement stmt = conn.prepareStatement(sql);
            if (args.length > 0) {
                dataSource.getDialect().fillStatement(stmt, args);
            }

            ResultSet rs = stmt.executeQuery();
            Record result = RecordBuilder.build(this, rs, false);
            this.closeResources(rs, stmt);
            return result;
        } catch (Exception e) {
            this.logSql(sql, args, e);
            throw new MeldevexDbException(e);
        } finally {
            this.dataSource.close(conn);
        }
    }

    public Record findFirst(String sql) {
        return this.findFirst(sql, emptyArgs);
    }

    /**
     * With no primary key, parseColumns returns null, so the insert is prepared without asking for
     * generated keys and no key is written back to the record.
     */
    public int save(String table, Record record) {
        return this.save(table, null, record);
    }

    public int save(String table, String primaryKey, Record record) {
        return this.saveRecord(table, primaryKey, record, null);
    }

    /**
     * sql and paras are declared outside the try so the catch can log them. They are still null if
     * getConnection or building the SQL fails.
     */
    private int saveRecord(String table, String primaryKey, Record record, String[] ignoreStatementFields) {
        Connection conn = null;
        String sql = null;
        Object[] paras = null;

        try {
            conn = this.dataSource.getConnection();
            // For example, "id, code" becomes {"id", "code"}, and each entry is a key to read back
            // from the generated keys.
            String[] primaryKeys = this.parseColumns(primaryKey);
            List params = new ArrayList();
            // params is filled in column order. SqlExpression values and Oracle sequence calls are
            // written into the SQL and are not added to params.
            sql = this.buildInsertSql(table, record, params, null, ignoreStatementFields);
            paras = params.toArray();
            this.logSql(sql, paras, null);
            PreparedStatement stmt;
            // Three preparation modes: Oracle with explicit key column names, other databases with
            // the RETURN_GENERATED_KEYS flag, or plain when no keys are wanted.
            if (primaryKeys != null) {
                if (this.dataSource.isOracle()) {
                    // Oracle needs explicit key column names; the generated-key marker maps to "id"
                    stmt = conn.prepareStatement(sql, primaryKeys.length == 1 && "_meldevex_generated_key".equals(primaryKeys[0]) ? new String[]{"id"} : primaryKeys);
                } else {
                    stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                }
            } else {
                stmt = conn.prepareStatement(sql);
            }

            // Unlike the query methods, fillStatement is called here even when paras is empty.
            this.dataSource.getDialect().fillStatement(stmt, paras);
            int result = stmt.executeUpdate();
            // Generated keys are read before the statement is closed, because the key result set
            // belongs to the statement.
            if (primaryKeys != null) {
                this.fillGeneratedKeys(stmt, record, primaryKeys);
            }

            this.closeStatement(stmt);
            // An insert is always logged as one updated record.
            this.logUpdated(1);
            return result;
        } catch (Exception e) {
            this.logSql(sql, paras, e);
            throw new MeldevexDbException(e);
        } finally {
            this.dataSource.close(conn);
        }
    }

    /**
     * With the "_meldevex_generated_key" marker, the first column of the first generated-key row
     * goes to setGeneratedKey. Otherwise each named key in turn consumes one row and takes its
     * column 1. A key is skipped when the record already holds that column, except on Oracle. For
     * example, keys {"id"}, a record without "id" and a returned row of 42 give setData("id", 42).
     */
    private void fillGeneratedKeys(PreparedStatement pst, Record record, String... primaryKeys) throws SQLException {
        ResultSet rs = pst.getGeneratedKeys();
        if (primaryKeys.length == 1 && "_meldevex_generated_key".equals(primaryKeys[0])) {
            if (rs.next()) {
                record.setGeneratedKey(rs.getObject(1));
            }
        } else {
            for (String primaryKey : primaryKeys) {
                // Because of short-circuit evaluation, rs.next() is only called for keys that
                // qualify, so skipped keys do not consume rows.
                if ((!record.containsColumn(primaryKey) || this.dataSource.isOracle()) && rs.next()) {
                    record.setData(primaryKey, rs.getObject(1));
                }
            }
        }

        rs.close();
    }

    /**
     * primaryKey may name several columns separated by commas. They are matched against the
     * record's columns without regard to case.
     */
    public int update(String table, String primaryKey, Record record) {
        return this.updateRecord(table, this.parseColumns(primaryKey), record, null);
    }

    /**
     * Returns 0 without running SQL when the only bound parameters are the key values and
     * isHasStatementCol() is false. For example, record {id: 5} with key "id" gives an empty set
     * clause and params [5]; the size 1 equals the key count 1, so nothing is executed.
     */
    private int updateRecord(String table, String[] primaryKeys, Record record, String[] ignoreStatementFields) {
        List params = new ArrayList();
        String sql = this.buildUpdateSql(table, primaryKeys, record, params, null, ignoreStatementFields);
        return params.size() == primaryKeys.length && !record.isHasStatementCol() ? 0 : this.update(sql.toString(), params.toArray());
    }

    /**
     * Lets "ID" in the record match the key "id", so key columns stay out of the set clause
     * whatever their case.
     */
    private boolean containsIgnoreCase(String str, String[] strs) {
        for (String s : strs) {
            if (str.equalsIgnoreCase(s)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null id becomes "is null" with no parameters. A SqlExpression's SQL text is appended
     * directly after the column name with nothing in between. Any other value is bound to "=?".
     */
    public int deleteById(String table, String primaryKey, Object idValue) {
        StringBuilder sql = new StringBuilder("delete from ");
        this.dataSource.getDialect().appendTableName(sql, table);
        sql.append(" where ");
        this.dataSource.getDialect().appendObjectName(sql, primaryKey);
        if (idValue == null) {
            sql.append(" is null");
            return this.update(sql.toString(), emptyArgs);
        } else if (idValue instanceof SqlExpression) {
            sql.append(((SqlExpression) idValue).getSql());
            return this.update(sql.toString(), emptyArgs);
        } else {
            sql.append("=?");
            return this.update(sql.toString(), idValue);
        }
    }

    /**
     * Each map entry becomes one where condition, in key-set iteration order, using the same null
     * and SqlExpression handling as deleteById. An empty map produces no where clause, so the
     * statement is an unconditioned delete on the table.
     */
    public int deleteByFields(String tableName, Map<String, Object> deleteBy) {
        StringBuilder sql = new StringBuilder();
        List paras = new ArrayList();
        sql.append("delete from ");
        this.dataSource.getDialect().appendTableName(sql, tableName);
        String[] colNames = deleteBy.keySet().toArray(new String[deleteBy.size()]);
        this.appendWhereClause(sql, colNames, deleteBy, paras);
        return this.update(sql.toString(), paras.toArray());
    }

    /**
     * A composite key builds its where clause from the record's own column values. A single key is
     * delegated to deleteById with the record's value for that column.
     */
    public int delete(String table, String primaryKey, Record record) {
        String[] primaryKeys = this.parseColumns(primaryKey);
        if (primaryKeys.length > 1) {
            StringBuilder sql = new StringBuilder();
            List params = new ArrayList();
            sql.append("delete from ");
            this.dataSource.getDialect().appendTableName(sql, table);
            this.appendWhereClause(sql, primaryKeys, record.getColumns(), params);
            return this.update(sql.toString(), params.toArray());
        } else {
            return this.deleteById(table, primaryKeys[0], record.getData(primaryKeys[0]));
        }
    }

    /**
     * Null returns null. A comma after the first character splits the text and trims each part;
     * for example, "id, code" gives {"id", "code"}, and "id," gives {"id"} because split drops
     * trailing empty strings. A string whose only comma is at position 0 is kept whole and only
     * trimmed.
     */
    private String[] parseColumns(String primaryKey) {
        if (primaryKey == null) {
            return null;
        } else if (primaryKey.indexOf(',') > 0) {
            String[] cols = primaryKey.split(",");

            for (int i = 0; i < cols.length; ++i) {
                cols[i] = cols[i].trim();
            }

            return cols;
        } else {
            return new String[]{primaryKey.trim()};
        }
    }

    /**
     * Appends nothing for null or empty colNames. With data and paras, each value decides its own
     * form: null becomes "is null", a SqlExpression is inlined, and anything else becomes "=?"
     * with the value added. If either data or paras is null, every column gets "=?" as a template
     * for later binding. For example, {"a","b"} with {a:1, b:null} gives " where a=? and b is
     * null" and paras [1].
     */
    private void appendWhereClause(StringBuilder sql, String[] colNames, Map<String, Object> data, List<Object> paras) {
        if (colNames != null && colNames.length != 0) {
            sql.append(" where ");

            int i = 0;
            for (String colName : colNames) {
                // The post-increment places " and " before every column except the first.
                if (i++ > 0) {
                    sql.append(" and ");
                }

                this.dataSource.getDialect().appendObjectName(sql, colName);
                if (data != null && paras != null) {
                    Object value = data.get(colName);
                    if (value == null) {
                        sql.append(" is null");
                    } else if (value instanceof SqlExpression) {
                        sql.append(((SqlExpression) value).getSql());
                    } else {
                        sql.append("=?");
                        paras.add(value);
                    }
                } else {
                    sql.append("=?");
                }
            }

        }
    }

    /**
     * Builds the column list in sql and the values list in temp, and joins them at the end. With
     * paras null, every column gets "?" and outColumns records the column order so callers can
     * bind each record by name. For example, {name:"a", age:3} gives insert into t(name,age)
     * values(?,?) with paras ["a", 3].
     */
    private String buildInsertSql(String tableName, Record record, List<Object> paras, List<String> outColumns, String[] ignoreStatementFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ");
        this.dataSource.getDialect().appendTableName(sql, tableName);
        sql.append("(");
        StringBuilder temp = new StringBuilder();
        temp.append(") values(");
        int count = 0;

        for (Map.Entry<String, Object> entry : record.getColumns().entrySet()) {
            String column = entry.getKey();
            Object value = entry.getValue();
            if (!this.isExcludedColumn(column, value, ignoreStatementFields)) {
                if (count++ > 0) {
                    sql.append(",");
                    temp.append(",");
                }

                this.dataSource.getDialect().appendObjectName(sql, column);
                if (paras != null) {
                    // On Oracle, a string such as seq.nextval is written into the SQL instead of
                    // being bound. This happens only when paras is supplied; in template mode the
                    // column gets "?".
                    if (this.dataSource.isOracle() && isOracleSequenceNextval(value)) {
                        temp.append(value);
                    } else if (value instanceof SqlExpression) {
                        temp.append(((SqlExpression) value).getSql());
                    } else {
                        temp.append("?");
                        paras.add(value);
                    }
                } else {
                    temp.append("?");
                }

                if (outColumns != null) {
                    outColumns.add(column);
                }
            }
        }

        sql.append(temp.toString()).append(")");
        return sql.toString();
    }

    /**
     * The endsWith check runs before the regex, so most strings are rejected without matching the
     * pattern.
     */
    private static boolean isOracleSequenceNextval(Object value) {
        return value instanceof String && ((String) value).endsWith(".nextval")
                && ORACLE_SEQUENCE_NEXTVAL.matcher((String) value).matches();
    }

    /**
     * Key columns are left out of the set clause, excluded columns are skipped, and the where
     * clause on the keys comes last. Bound parameters are therefore the set values followed by the
     * key values. For example, {id:7, name:"x"} with key "id" gives update t set name=? where id=?
     * and paras ["x", 7].
     */
    private String buildUpdateSql(String tableName, String[] primaryKeys, Record record, List<Object> paras, List<String> outColumns, String[] ignoreStatementFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("update ");
        this.dataSource.getDialect().appendTableName(sql, tableName);
        sql.append(" set ");
        Map<String, Object> values = record.getColumns();
        boolean ignoreParas = paras == null;
        int count = 0;

        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String colName = entry.getKey();
            if (!this.containsIgnoreCase(colName, primaryKeys)) {
                Object value = entry.getValue();
                if (this.isExcludedColumn(colName, value, ignoreStatementFields)) {
                    continue;
                }

                if (count++ > 0) {
                    sql.append(",");
                }

                this.dataSource.getDialect().appendObjectName(sql, colName);
                sql.append("=");
                // A SqlExpression's text becomes part of the SQL even in template mode, so a
                // template holds the expression of the record it was built from.
                if (value instanceof SqlExpression) {
                    sql.append(((SqlExpression) value).getSql());
                } else {
                    sql.append("?");
                    if (!ignoreParas) {
                        paras.add(value);
                    }
                }

                if (outColumns != null) {
                    outColumns.add(colName);
                }
            }
        }

        // In template mode the where clause gets "=?" per key; otherwise it reads the key values
        // from the same record map.
        this.appendWhereClause(sql, primaryKeys, ignoreParas ? null : values, ignoreParas ? null : paras);
        return sql.toString();
    }

    /**
     * Matching against ignoreStatementFields is case-sensitive, unlike the case-insensitive
     * primary-key match in buildUpdateSql.
     */
    private boolean isExcludedColumn(String column, Object value, String[] ignoreStatementFields) {
        // the "$disabled" marker is compared by identity
        if (value == "$disabled") {
            return true;
        } else if (ignoreStatementFields != null) {
            for (String ignoreStatementField : ignoreStatementFields) {
                if (column.equals(ignoreStatementField)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the driver's affected-row count, which is also logged when sqlLog is on. All
     * single-statement write paths except saveRecord end here.
     */
    public int update(String sql, Object... args) {
        Connection conn = null;
        try {
            this.logSql(sql, args, null);
            conn = this.dataSource.getConnection();
            PreparedStatement stmt = conn.prepareStatement(sql);
            if (args.length > 0) {
                dataSource.getDialect().fillStatement(stmt, args);
            }

            int result = stmt.executeUpdate();
            this.closeStatement(stmt);
            this.logUpdated(result);
            return result;
        } catch (Exception e) {
            this.logSql(sql, args, e);
            throw new MeldevexDbException(e);
        } finally {
            this.dataSource.close(conn);
        }
    }

    public int update(String sql) {
        return this.update(sql, emptyArgs);
    }

    public int[] saveOrUpdate(String table, String primaryKey, Record record) {
        return this.saveOrUpdate(table, primaryKey, record, null);
    }

    /**
     * Returns {inserted, updated}, with only one slot possibly nonzero. A non-null autoMode of
     * "update" forces an update and any other non-null value forces an insert. Otherwise a
     * count(*) on the key values decides. excludedFields index 0 applies to inserts and index 1 to
     * updates.
     */
    public int[] saveOrUpdate(String table, String primaryKey, Record record, List<String[]> excludedFields) {
        boolean update;
        if (record.getAutoMode() != null) {
            update = "update".equals(record.getAutoMode());
        } else {
            StringBuilder sql = new StringBuilder();
            List paras = new ArrayList();
            sql.append("select count(*) from ");
            this.dataSource.getDialect().appendTableName(sql, table);
            this.appendWhereClause(sql, this.parseColumns(primaryKey), record.getColumns(), paras);
            // Going through Number.longValue accepts whatever numeric type the driver returns for
            // count(*), such as Integer, Long or BigDecimal.
            update = ((Number) this.findFirst(sql.toString(), paras.toArray()).getData()).longValue() > 0L;
        }

        String[] ignoreStatementFields = null;
        if (excludedFields != null) {
            if (update) {
                ignoreStatementFields = excludedFields.get(1);
            } else {
                ignoreStatementFields = excludedFields.get(0);
            }
        }

        if (update) {
            return new int[]{0, this.updateRecord(table, this.parseColumns(primaryKey), record, ignoreStatementFields)};
        } else {
            // The insert uses the generated-key marker, so the first generated key is stored with
            // setGeneratedKey and not under a column name.
            return new int[]{this.saveRecord(table, "_meldevex_generated_key", record, ignoreStatementFields), 0};
        }
    }

    public int[] saveOrUpdate(String table, String primaryKeys, List<Record> records) {
        return this.saveOrUpdate(table, primaryKeys, records, null);
    }

    /**
     * Null or empty input returns {0, 0}, and a single record takes the one-record path. For
     * longer lists, the count, insert and update SQL are each built once, from the first record
     * that needs them, and reused for later records. Records that cannot use the cached SQL go
     * through the one-record method. Counts from both paths are summed.
     */
    public int[] saveOrUpdate(String tableName, String primaryKey, List<Record> records, List<String[]> excludedFields) {
        if (records != null && records.size() != 0) {
            if (records.size() == 1) {
                return this.saveOrUpdate(tableName, primaryKey, records.get(0), excludedFields);
            } else {
                int[] result = new int[]{0, 0};
                String[] primaryKeys = this.parseColumns(primaryKey);
                String countSqlCache = null;
                String saveSqlCache = null;
                String updateSqlCache = null;
                List<String> saveColsCache = null;
                List<String> updateColsCache = null;

                for (Record record : records) {
                    boolean missPrimaryKey = false;
                    // Key values are collected in key order. The loop stops at the first null key
                    // value, which sends the record down the fallback path.
                    List<Object> pkValues = new ArrayList();

                    for (String pk : primaryKeys) {
                        Object pkValue = record.getData(pk);
                        if (pkValue == null) {
                            missPrimaryKey = true;
                            break;
                        }

                        pkValues.add(pkValue);
                    }

                    if (!missPrimaryKey && !record.isHasStatementCol() && !record.isHasDisabledCol()) {
                        boolean update;
                        if (record.getAutoMode() != null) {
                            update = "update".equals(record.getAutoMode());
                        } else {
                            // The count template has "=?" per key and is bound with pkValues for
                            // each record.
                            if (countSqlCache == null) {
                                StringBuilder sql = new StringBuilder();
                                sql.append("select count(*) from ");
                                this.dataSource.getDialect().appendTableName(sql, tableName);
                                this.appendWhereClause(sql, primaryKeys, null, null);
                                countSqlCache = sql.toString();
                            }

                            update = ((Number) this.findFirst(countSqlCache, pkValues.toArray()).getData()).longValue() > 0L;
                        }

                        if (update) {
                            // The update SQL and its column list come from the first record that
                            // takes this path. Later records are bound by those column names
                            // whatever columns they hold themselves.
                            if (updateSqlCache == null) {
                                updateColsCache = new ArrayList();
                                updateSqlCache = this.buildUpdateSql(tableName, primaryKeys, record, null, updateColsCache, excludedFields != null ? excludedFields.get(1) : null);
                            }

                            List paras = new ArrayList();
                            for (String col : updateColsCache) {
                                paras.add(record.getData(col));
                            }

                            // Key values go last to match the where clause, which follows the set
                            // clause.
                            paras.addAll(pkValues);
                            result[1] += this.update(updateSqlCache, paras.toArray());
                        } else {
                            if (saveSqlCache == null) {
                                saveColsCache = new ArrayList();
                                saveSqlCache = this.buildInsertSql(tableName, record, null, saveColsCache, excludedFields != null ? excludedFields.get(0) : null);
                            }

                            // Values are bound in the insert template's column order. Unlike the
                            // single-record path, no generated keys are requested or stored.
                            Object[] paras = new Object[saveColsCache.size()];
                            int i = 0;
                            for (String col : saveColsCache) {
                                paras[i++] = record.getData(col);
                            }

                            result[0] += this.update(saveSqlCache, paras);
                        }
                    } else {
                        // The one-record method covers records with a missing key value or with
                        // statement or disabled columns, and may run its own count query.
                        int[] single = this.saveOrUpdate(tableName, primaryKey, record, excludedFields);
                        result[0] += single[0];
                        result[1] += single[1];
                    }
                }

                return result;
            }
        } else {
            return new int[]{0, 0};
        }
    }

    /**
     * When the thread already holds a connection, this call joins that transaction. A false result
     * becomes a NestedTransactionException that reaches the outer tx's catch unless code in
     * between catches it. Otherwise a new connection is opened, bound to the thread and run with
     * autoCommit off. The atom's result decides between commit and rollback, and the finally block
     * restores autoCommit, closes the connection and removes the binding.
     */
    public boolean tx(int transactionLevel, IAtom atom) {
        Connection conn = this.dataSource.getThreadLocalConnection();
        if (conn != null) {
            try {
                // The isolation level is only ever raised. For example, an outer READ_COMMITTED
                // (2) joined by an inner SERIALIZABLE (8) becomes 8, while an inner request for 2
                // under 8 leaves it at 8.
                if (conn.getTransactionIsolation() < transactionLevel) {
                    conn.setTransactionIsolation(transactionLevel);
                }

                if (atom.run()) {
                    return true;
                } else {
                    throw new NestedTransactionException("Notice the outer transaction that the nested transaction return false");
                }
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        } else {
            Boolean autoCommit = null;
            boolean txResult;
            try {
                conn = this.dataSource.getConnection();
                // autoCommit is captured before anything changes so the finally block can restore
                // it. It stays null if getConnection or getAutoCommit fails, and then the restore
                // is skipped.
                autoCommit = conn.getAutoCommit();
                // Binding the connection before the atom runs lets tx calls inside the atom find
                // it and join.
                this.dataSource.setThreadLocalConnection(conn);
                conn.setTransactionIsolation(transactionLevel);
                conn.setAutoCommit(false);
                txResult = atom.run();
                if (txResult) {
                    conn.commit();
                } else {
                    this.rollbackQuietly(conn);
                }
                return txResult;
            } catch (NestedTransactionException e) {
                if (conn != null) {
                    this.rollbackQuietly(conn);
                }
                return false;
            } catch (Throwable e) {
                if (conn != null) {
                    this.rollbackQuietly(conn);
                }

                throw e instanceof RuntimeException ? (RuntimeException) e : new MeldevexDbException(e);
            } finally {
                try {
                    if (conn != null) {
                        if (autoCommit != null) {
                            conn.setAutoCommit(autoCommit);
                        }

                        // The connection is closed directly here, not through dataSource.close.
                        conn.close();
                    }
                } catch (Throwable closeError) {
                    MeldevexLog.sys().error(closeError.getMessage(), closeError);
                } finally {
                    // The nested finally removes the thread binding even if restoring autoCommit
                    // or closing the connection fails.
                    this.dataSource.removeThreadLocalConnection();
                }

            }
        }
    }

    /**
     * Never throws, so a rollback failure cannot replace the exception that caused the rollback;
     * the failure is logged instead. A successful rollback is logged as a warning.
     */
    private void rollbackQuietly(Connection conn) {
        try {
            conn.rollback();
            MeldevexLog.sql().warn("事务执行失败，已进行回滚操作");
        } catch (Exception e) {
            MeldevexLog.sys().error(e.getMessage(), e);
        }

    }

    /**
     * Uses the isolation level from the config property "transaction_isolation".
     */
    public boolean tx(IAtom atom) {
        return this.tx(this.dataSource.getConfig().getPropInt("transaction_isolation"), atom);
    }

    /**
     * A totalRow of -1 makes the paging method run a count query first.
     */
    public Page<Record> paginate(int pageNumber, int pageSize, String sql, Object... args) {
        return this.paginate(pageNumber, pageSize, -1L, sql, args);
    }

    /**
     * A negative totalRow is computed with SqlHelper's count SQL; for group-by SQL it is the
     * number of rows returned, otherwise the first row's value. The page count rounds up, so 23
     * rows at size 10 give 2 plus 1 for the remainder, making 3 pages. A zero total or a page
     * number beyond the last page returns an empty list without running the data query.
     */
    public Page<Record> paginate(int pageNumber, int pageSize, long totalRow, String sql, Object... args) {
        if (pageNumber < 1 || pageSize < 1) {
            throw new IllegalArgumentException("pageNumber and pageSize must be more than 0");
        } else {
            if (totalRow < 0L) {
                List result = this.find(SqlHelper.getTotalRowSql(sql), args);
                if (SqlHelper.isGroupBySql(sql)) {
                    totalRow = result.size();
                } else {
                    totalRow = result.size() > 0 ? ((Number) ((Record) result.get(0)).getData()).longValue() : 0L;
                }
            }

            if (totalRow == 0L) {
                return new Page(new ArrayList(0), pageNumber, pageSize, 0, 0L);
            } else {
                int totalPage = (int) (totalRow / pageSize);
                if (totalRow % pageSize != 0L) {
                    ++totalPage;
                }

                if (pageNumber > totalPage) {
                    return new Page(new ArrayList(0), pageNumber, pageSize, totalPage, totalRow);
                } else {
                    List list = this.find(this.dataSource.getDialect().forPaginate(pageNumber, pageSize, sql), args);
                    return new Page(list, pageNumber, pageSize, totalPage, totalRow);
                }
            }
        }
    }

    /**
     * Runs without collecting generated keys and returns one count per parameter array.
     */
    public int[] batch(String sql, List<Object[]> paramList, int batchSize) {
        return this.batchExecute(sql, paramList, batchSize, null);
    }

    /**
     * Turns autoCommit off and runs executeBatch every batchSize rows and once more at the end.
     * After each chunk it commits, unless isInTransaction() reports true, and copies that chunk's
     * counts into the result in order. A null or empty paramList returns an empty array without
     * checking batchSize. The original autoCommit is restored in finally.
     */
    private int[] batchExecute(String sql, List<Object[]> paramList, int batchSize, List<Object> generatedKeys) {
        Connection conn = null;
        Boolean autoCommit = null;
        try {
            conn = this.dataSource.getConnection();
            autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            if (paramList != null && paramList.size() != 0) {
                if (batchSize < 1) {
                    throw new IllegalArgumentException("The batchSize must more than 0.");
                }

                // Passing the list makes buildLogMessage write each parameter array on its own
                // numbered line.
                this.logSql(sql, paramList, null);
                boolean isInTransaction = this.dataSource.isInTransaction();
                int counter = 0;
                int pointer = 0;
                int[] result = new int[paramList.size()];
                PreparedStatement stmt;
                if (generatedKeys != null) {
                    if (this.dataSource.isOracle()) {
                        // On Oracle the generated key is requested by the column name "id".
                        stmt = conn.prepareStatement(sql, new String[]{"id"});
                    } else {
                        stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                    }
                } else {
                    stmt = conn.prepareStatement(sql);
                }

                for (Object[] para : paramList) {
                    this.dataSource.getDialect().fillStatement(stmt, para);
                    stmt.addBatch();
                    ++counter;
                    // For example, 250 arrays with a batchSize of 100 execute at counters 100, 200
                    // and 250, filling result slots 0–99, 100–199 and 200–249.
                    if (counter % batchSize == 0 || counter == paramList.size()) {
                        int[] batchResult = stmt.executeBatch();
                        if (!isInTransaction) {
                            conn.commit();
                        }

                        for (int count : batchResult) {
                            result[pointer++] = count;
                        }

                        // Each executeBatch gives the generated keys of its own chunk only.
                        if (generatedKeys != null) {
                            ResultSet rs = stmt.getGeneratedKeys();
                            while (rs.next()) {
                                generatedKeys.add(rs.getObject(1));
                            }
                        }
                    }
                }

                this.closeStatement(stmt);
                this.logUpdated(result);
                return result;
            } else {
                return new int[0];
            }
        } catch (Exception e) {
            throw new MeldevexDbException(e);
        } finally {
            // autoCommit is non-null only after getConnection succeeded, so conn is non-null
            // whenever the restore runs.
            if (autoCommit != null) {
                try {
                    conn.setAutoCommit(autoCommit);
                } catch (Exception e) {
                    MeldevexLog.sys().error(e.getMessage(), e);
                }
            }

            this.dataSource.close(conn);
        }
    }

    /**
     * If any record has statement or disabled columns or a null key value, every record is updated
     * on its own through updateRecord, with no excluded fields. Otherwise one batched template
     * built from the first record is used, with key values bound after the set values.
     */
    public int[] batchUpdate(String table, String primaryKeys, List<Record> records, int batchSize) {
        if (records != null && records.size() != 0) {
            String[] primaryKeysArray = this.parseColumns(primaryKeys);
            // The flag is also checked after the inner loop, so a null key value stops the outer
            // scan as well.
            boolean notProblem = true;

            for (Record record : records) {
                if (record.isHasStatementCol() || record.isHasDisabledCol()) {
                    notProblem = false;
                    break;
                }

                for (String primaryKey : primaryKeysArray) {
                    if (record.getData(primaryKey) == null) {
                        notProblem = false;
                        break;
                    }
                }

                if (!notProblem) {
                    break;
                }
            }

            if (!notProblem) {
                int[] result = new int[records.size()];
                int i = 0;
                for (Record record : records) {
                    result[i++] = this.updateRecord(table, primaryKeysArray, record, null);
                }

                return result;
            }

            List<String> columns = new ArrayList();
            String sql = this.buildUpdateSql(table, primaryKeysArray, records.get(0), null, columns, null);
            List<Object[]> paraList = new ArrayList();

            for (Record record : records) {
                // Every record is bound by the first record's column names, as in batchSave.
                Object[] paras = new Object[columns.size() + primaryKeysArray.length];
                int i = 0;

                for (String column : columns) {
                    paras[i++] = record.getData(column);
                }

                for (String primaryKey : primaryKeysArray) {
                    paras[i++] = record.getData(primaryKey);
                }

                paraList.add(paras);
            }

            return this.batch(sql, paraList, batchSize);
        } else {
            return new int[0];
        }
    }

    /**
     * With statement or disabled columns, each record goes through save without a primary key, so
     * no keys come back. Otherwise a batched insert collects generated keys across all chunks and
     * assigns them by position only when there is exactly one per record. For example, 3 records
     * and 3 keys give record j key j; any other count leaves the records unchanged.
     */
    public int[] batchSave(String table, List<Record> records, int batchSize) {
        if (records != null && records.size() != 0) {
            boolean notProblem = true;

            for (Record record : records) {
                if (record.isHasStatementCol() || record.isHasDisabledCol()) {
                    notProblem = false;
                    break;
                }
            }

            int[] result;
            if (notProblem) {
                List<String> columns = new ArrayList();
                String sql = this.buildInsertSql(table, records.get(0), null, columns, null);
                List<Object[]> paraList = new ArrayList();

                for (Record record : records) {
                    Object[] paras = new Object[columns.size()];
                    int i = 0;

                    for (String column : columns) {
                        paras[i++] = record.getData(column);
                    }

                    paraList.add(paras);
                }

                ArrayList<Object> generatedKeys = new ArrayList(records.size());
                result = this.batchExecute(sql, paraList, batchSize, generatedKeys);
                if (generatedKeys.size() == records.size()) {
                    for (int j = 0; j < records.size(); ++j) {
                        records.get(j).setGeneratedKey(generatedKeys.get(j));
                    }
                }

                return result;
            } else {
                result = new int[records.size()];
                int i = 0;
                for (Record record : records) {
                    result[i++] = this.save(table, record);
                }

                return result;
            }
        } else {
            return new int[0];
        }
    }

    /**
     * Any null, "$disabled" (compared by identity) or SqlExpression value sends every map through
     * deleteByFields, because those values cannot be bound to "=?". Otherwise one template is
     * built from the first map's keys and run in batches.
     */
    public int[] batchDelete(String table, List<Map<String, Object>> records, int batchSize) {
        if (records != null && records.size() != 0) {
            boolean notProblem = true;

            for (Map<String, Object> map : records) {
                for (Object value : map.values()) {
                    if (value == null || value == "$disabled" || value instanceof SqlExpression) {
                        notProblem = false;
                        break;
                    }
                }

                if (!notProblem) {
                    break;
                }
            }

            int[] result;
            if (notProblem) {
                StringBuilder sql = new StringBuilder();
                sql.append("delete from ");
                this.dataSource.getDialect().appendTableName(sql, table);
                Map<String, Object> map = records.get(0);
                // The first map's key-set order fixes the where clause and the binding order for
                // every map.
                String[] colNames = map.keySet().toArray(new String[map.size()]);
                this.appendWhereClause(sql, colNames, null, null);
                List<Object[]> paraList = new ArrayList(records.size());

                for (Map<String, Object> m : records) {
                    // Each map's values are bound by the first map's keys, in the order of the
                    // where clause built from them.
                    Object[] paras = new Object[colNames.length];
                    for (int j = 0; j < colNames.length; j++) {
                        paras[j] = m.get(colNames[j]);
                    }
                    paraList.add(paras);
                }

                return this.batch(sql.toString(), paraList, batchSize);
            } else {
                result = new int[records.size()];
                int i = 0;
                for (Map<String, Object> map : records) {
                    result[i++] = this.deleteByFields(table, map);
                }

                return result;
            }
        } else {
            return new int[0];
        }
    }

    /**
     * Case-insensitivity is read from the config each time, so both factories follow the current
     * config value.
     */
    public Record newRecord() {
        return new Record(this.dataSource.getConfig().isCaseInsensitive());
    }

    public RecordMetaData newRecordMetaData() {
        return new RecordMetaData(this.dataSource.getConfig().isCaseInsensitive());
    }

    /**
     * The dialect rewrites the SQL first, and the statement is executed only to read its metadata.
     * Column labels are used, so aliases appear, and they are lower-cased when the config is
     * case-insensitive. An error log shows the rewritten SQL.
     */
    public String[] getSqlFields(String sql, Object... args) {
        Connection conn = null;

        try {
            sql = this.dataSource.getDialect().forSqlColumns(sql);
            conn = this.dataSource.getConnection();
            PreparedStatement stmt = conn.prepareStatement(sql);
            if (args.length > 0) {
                this.dataSource.getDialect().fillStatement(stmt, args);
            }

            ResultSet rs = stmt.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();
            int columnCount = metaData.getColumnCount();
            String[] result = new String[columnCount];

            for (int i = 0; i < columnCount; ++i) {
                result[i] = this.normalizeName(metaData.getColumnLabel(i + 1));
            }

            this.closeResources(rs, stmt);
            return result;
        } catch (Exception e) {
            this.logSql(sql, args, e);
            throw new MeldevexDbException(e);
        } finally {
            this.dataSource.close(conn);
        }
    }

    public List<String[]> getTableFields(String schemaName, String tableName) {
        try {
            // SQL logging is turned off during the metadata query and turned back on in finally,
            // even if the query fails.
            MeldevexLog.sql().setTempOff(true);
            List<? extends Record> records = this.queryRecords(this.dataSource.getDialect().forTableColumns(schemaName, tableName), false, emptyArgs);
            ArrayList<String[]> list = new ArrayList();

            for (Record record : records) {
                // Each entry is {column name, data type, nullable flag, comment}, read from the
                // result labels column_name, data_type, is_nullable and column_comment.
                list.add(new String[]{this.normalizeName(record.getStr("column_name")), record.getStr("data_type"), record.getStr("is_nullable"), record.getStr("column_comment")});
            }

            return list;
        } finally {
            MeldevexLog.sql().setTempOff(false);
        }
    }

    public List<String[]> listTables(String schemaName) {
        try {
            MeldevexLog.sql().setTempOff(true);
            List<? extends Record> records = this.queryRecords(this.dataSource.getDialect().forTables(schemaName), false, emptyArgs);
            ArrayList<String[]> list = new ArrayList();

            for (Record record : records) {
                // Each entry is {table name, table comment}, read from the labels table_name and
                // table_comment.
                list.add(new String[]{this.normalizeName(record.getStr("table_name")), record.getStr("table_comment")});
            }
            return list;
        } finally {
            MeldevexLog.sql().setTempOff(false);
        }
    }

    public List<String> listSchemas() {
        try {
            MeldevexLog.sql().setTempOff(true);
            List<? extends Record> records = this.queryRecords(this.dataSource.getDialect().forSchemas(), false, emptyArgs);
            ArrayList<String> list = new ArrayList();

            for (Record record : records) {
                // Each row's single value from getData() is taken as the schema name.
                list.add(this.normalizeName((String) record.getData()));
            }

            return list;
        } finally {
            MeldevexLog.sql().setTempOff(false);
        }
    }

    public String defaultSchema() {
        try {
            MeldevexLog.sql().setTempOff(true);
            List<? extends Record> records = this.queryRecords(this.dataSource.getDialect().forDefaultSchema(), false, emptyArgs);
            // Expects at least one row and uses the first row's value.
            return this.normalizeName((String) records.get(0).getData());
        } finally {
            MeldevexLog.sql().setTempOff(false);
        }
    }

    private String normalizeName(String name) {
        // Null passes through unchanged. When the config is case-insensitive, "USER_NAME" becomes
        // "user_name".
        return (name == null || !this.dataSource.getConfig().isCaseInsensitive()) ? name : name.toLowerCase();
    }

    /**
     * The result set is closed before its statement. A close failure is wrapped in
     * MeldevexDbException.
     */
    private void closeResources(ResultSet rs, Statement stmt) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }

        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }

    }

    /**
     * Used on the write paths, where no result set is open.
     */
    private void closeStatement(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }

    }

    /**
     * paras is either an Object[] or, from batch calls, a List of arrays.
     */
    private void logSql(String sql, Object paras, Exception ex) {
        if (ex != null) {
            MeldevexLog.sql().warn(this.buildLogMessage(sql, paras, true), ex);
        } else if (this.sqlLog) {
            MeldevexLog.sql().info(this.buildLogMessage(sql, paras, false));
        }

    }

    /**
     * Starts with "[SQL:" or "[SQL_ERROR:", the config name and "] " followed by the SQL. A
     * non-empty array adds one "parameters:" line in JSON. A list adds one "parameters_N:" line
     * per element, numbered from 0. Any other paras adds nothing.
     */
    private String buildLogMessage(String sql, Object paras, boolean isError) {
        StringBuilder logSql = new StringBuilder();
        logSql.append("[SQL").append(isError ? "_ERROR" : "").append(":").append(this.dataSource.getConfig().getName()).append("] ").append(sql);
        if (paras instanceof Object[]) {
            if (((Object[]) paras).length > 0) {
                logSql.append("\n").append("parameters: ").append(JsonKit.valToJson(paras));
            }
        } else if (paras instanceof List) {
            int index = 0;
            for (Object p : (List) paras) {
                logSql.append("\n").append("parameters_").append(index++).append(": ").append(JsonKit.valToJson(p));
            }
        }
        return logSql.toString();
    }

    /**
     * Accepts a single count or an int[] of batch counts and writes either as JSON.
     */
    private void logUpdated(Object paras) {
        if (this.sqlLog) {
            MeldevexLog.sql().info("[SQL_FINISHED:" + this.dataSource.getConfig().getName() + "] " + JsonKit.valToJson(paras) + " records updated");
        }
    }

    /**
     * Overrides the sqlLog value read from the config.
     */
    protected void setLog(boolean log) {
        this.sqlLog = log;
    }
}
