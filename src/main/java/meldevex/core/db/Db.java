/*
 * Static entry point that keeps named DbImpl instances in an insertion-ordered map and sends every
 * query, update, transaction and metadata call to current, the first instance registered.
 * loadConfig and addDataSource register instances and skip names already present; reLoadConfig
 * swaps in a fresh map. Each MeldevexDataSource constructor reads the static dataSourceProxy, so
 * setDataSourceProxy must be called before loading for the proxy to apply. bak and applyBak save
 * and restore the pair of current and the map.
 */
package meldevex.core.db;

import meldevex.common.IFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class Db {

    /**
     * Default instance: the first one registered since start or since the last reLoadConfig; later
     * loads never move it, and only reLoadConfig and applyBak change it. Every delegating method
     * dereferences it, so before any load they throw NullPointerException.
     */
    private static DbImpl current;
    /**
     * Keeps registration order, which dataSrouceNames returns. The first entry for a name wins,
     * and later configs with the same name are ignored.
     */
    private static LinkedHashMap<String, DbImpl> dbImpls = new LinkedHashMap<>();
    /**
     * Read when each MeldevexDataSource is built, so it must be set before loading configs to take
     * effect.
     */
    private static IFactory<DataSource> dataSourceProxy;

    // --------------------------------

    public static DbImpl use() {
        return current;
    }

    /**
     * Returns null for an unknown name.
     */
    public static DbImpl use(String name) {
        return dbImpls.get(name);
    }

    // --------------------------------

    public static List<Record> find(String sql, Object... params) {
        return current.find(sql, params);
    }

    public static List<Record> find(String sql) {
        return current.find(sql);
    }

    public static Record findFirst(String sql, Object... params) {
        return current.findFirst(sql, params);
    }

    public static Record findFirst(String sql) {
        return current.findFirst(sql);
    }

    public static List<QueryRecord> query(String sql, Object... params) {
        return current.query(sql, params);
    }

    public static List<QueryRecord> query(String sql) {
        return current.query(sql);
    }

    // --------------------------------

    public static int save(String table, Record record) {
        return current.save(table, record);
    }

    public static int save(String table, String primaryKey, Record record) {
        return current.save(table, primaryKey, record);
    }

    public static int update(String table, String primaryKey, Record record) {
        return current.update(table, primaryKey, record);
    }

    public static int deleteById(String table, String primaryKey, Object idValue) {
        return current.deleteById(table, primaryKey, idValue);
    }

    public static int deleteByFields(String table, Map<String, Object> fieldsValues) {
        return current.deleteByFields(table, fieldsValues);
    }

    public static int delete(String table, String deleteFields, Record record) {
        return current.delete(table, deleteFields, record);
    }

    public static int[] saveOrUpdate(String table, String primaryFields, Record record) {
        return current.saveOrUpdate(table, primaryFields, record);
    }

    public static int[] saveOrUpdate(String table, String primaryKey, List<Record> records) {
        return current.saveOrUpdate(table, primaryKey, records);
    }

    public static int update(String sql, Object... params) {
        return current.update(sql, params);
    }

    public static int update(String sql) {
        return current.update(sql);
    }

    public static boolean tx(int transactionLevel, IAtom atom) {
        return current.tx(transactionLevel, atom);
    }

    public static boolean tx(IAtom atom) {
        return current.tx(atom);
    }

    public static Page<Record> paginate(int page, int pageSize, String selectSql, Object... params) {
        return current.paginate(page, pageSize, selectSql, params);
    }

    public static Page<Record> paginate(int page, int pageSize, long totalRow, String selectSql, Object... params) {
        return current.paginate(page, pageSize, totalRow, selectSql, params);
    }

    public static int[] batch(String sql, List<Object[]> paramsList, int batchSize) {
        return current.batch(sql, paramsList, batchSize);
    }

    public static int[] batchUpdate(String table, String pKey, List<Record> records, int batchSize) {
        return current.batchUpdate(table, pKey, records, batchSize);
    }

    public static int[] batchSave(String table, List<Record> records, int batchSize) {
        return current.batchSave(table, records, batchSize);
    }

    // --------------------------------

    public static Record newRecord() {
        return current.newRecord();
    }

    // --------------------------------

    public static String[] getSqlFields(String sql, Object... params) {
        return current.getSqlFields(sql, params);
    }

    public static List<String[]> getTableFields(String schemaName, String tableName) {
        return current.getTableFields(schemaName, tableName);
    }

    public static List<String[]> listTables(String schemaName) {
        return current.listTables(schemaName);
    }

    public static List<String> listSchemas() {
        return current.listSchemas();
    }

    public static String defaultSchema() {
        return current.defaultSchema();
    }

    // --------------------------------

    public static void enableLog(boolean isLog) {
        current.setLog(isLog);
    }

    /**
     * An unknown name is ignored silently, unlike enableLog(boolean), which needs current to be
     * set.
     */
    public static void enableLog(String dataSourceName, boolean isLog) {
        DbImpl dbImpl = dbImpls.get(dataSourceName);
        if (dbImpl != null) {
            dbImpl.setLog(isLog);
        }
    }

    // --------------------------------
    public static void loadConfig(MeldevexDsInjector meldevexDsInjector, DbConfig... configs) {
        for (DbConfig config : configs) {
            // Duplicate names, whether within this call or from earlier loads, are skipped without
            // error, so the first config for a name stays.
            if (!dbImpls.containsKey(config.getName())) {
                // isSingleDatasource is true only when exactly one config is passed. Example:
                // loading configs a and b calls getProvider(a, false), so the injector must hold a
                // DataSource named a.
                DataSourceProvider dsProvider = (meldevexDsInjector == null)
                        ? null
                        : meldevexDsInjector.getProvider(config, configs.length == 1);

                DbImpl dbImpl = new DbImpl(config, dsProvider);

                // Only the very first registered instance becomes current.
                if (current == null) {
                    current = dbImpl;
                }

                dbImpls.put(config.getName(), dbImpl);
            }
        }
    }

    /**
     * Without an injector, every config gets a null provider.
     */
    public static void loadConfig(DbConfig... configs) {
        loadConfig(null, configs);
    }

    /**
     * Assigns a new map instead of clearing the old one, so an array from bak() keeps the previous
     * entries. The old instances are not closed here.
     */
    public static void reLoadConfig(DbConfig... configs) {
        current = null;
        dbImpls = new LinkedHashMap<>();

        loadConfig(configs);
    }

    /**
     * setDbType fills the driver and the case-insensitive default. props entries go in after the
     * constructor's pool defaults, so they override them. Db$1 hands the given DataSource back for
     * any config.
     */
    public static void addDataSource(String name, String dbType, DataSource dataSource, HashMap<String, Object> props) {
        DbConfig dbConfig = new DbConfig();
        dbConfig.setName(name);
        dbConfig.setDbType(dbType);
        if (props != null) {
            for (Map.Entry<String, Object> entry : props.entrySet()) {
                dbConfig.setProp(entry.getKey(), entry.getValue());
            }
        }

        if (!dbImpls.containsKey(dbConfig.getName())) {
            DbImpl dbImpl = new DbImpl(dbConfig, new Db$1(dataSource));
            if (current == null) {
                current = dbImpl;
            }

            dbImpls.put(dbConfig.getName(), dbImpl);
        }
    }

    // --------------------------------

    public static void close() {
        // MeldevexDataSource.close closes only Druid pools, so other DataSource types stay open.
        // The entries stay registered afterwards.
        for (DbImpl dbImpl : dbImpls.values()) {
            dbImpl.getDataSource().close();
        }
    }

    // --------------------------------
    public static MeldevexDataSource getDataSource() {
        return current.getDataSource();
    }

    public static MeldevexDataSource getDataSource(String name) {
        DbImpl dbImpl = dbImpls.get(name);
        // Gives null instead of an exception for an unknown name.
        return dbImpl != null ? dbImpl.getDataSource() : null;
    }

    // --------------------------------
    public static IFactory<DataSource> getDataSourceProxy() {
        return dataSourceProxy;
    }

    /**
     * Affects only data sources built after this call; those already loaded keep their DataSource.
     */
    public static void setDataSourceProxy(IFactory<DataSource> dataSourceProxy) {
        Db.dataSourceProxy = dataSourceProxy;
    }

    // --------------------------------
    public static void test(String name, String dbType, String jdbcUrl, String user, String password, boolean isLog) {
        // JDBC-mode config that keeps the constructor's pool defaults. It is loaded without an
        // injector, so no injected DataSource is used.
        DbConfig dbConfig = new DbConfig();
        dbConfig.setName(name);
        dbConfig.setDbType(dbType);
        dbConfig.setJdbcUrl(jdbcUrl);
        dbConfig.setUser(user);
        dbConfig.setPassword(password);
        dbConfig.setJdbcMode(true);
        dbConfig.setSqlLog(isLog);

        loadConfig(dbConfig);
    }

    // --------------------------------
    public static String[] dataSrouceNames() {
        return dbImpls.keySet().toArray(new String[dbImpls.size()]);
    }

    // --------------------------------
    public static Object[] bak() {
        // Returns the live references, not copies. Later loadConfig calls on the same map show in
        // the backup; reLoadConfig does not, because it replaces the map.
        return new Object[]{current, dbImpls};
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void applyBak(Object[] backup) {
        // Expects the array from bak(): a DbImpl at index 0 and the LinkedHashMap at index 1.
        // Other types throw ClassCastException.
        current = (DbImpl) backup[0];
        dbImpls = (LinkedHashMap) backup[1];
    }

}
