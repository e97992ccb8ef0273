/*
 * Holds the settings for one data source: name, type, connection details and a free-form property
 * map. The constructor seeds pool sizes and isolation into propMap. init, marked @Init, then
 * merges the props field over those defaults and derives a driver and case-insensitivity from the
 * type. setDbType runs the same derivation. Both fill only values that are still empty, so an
 * explicit driver or case setting survives in either call order.
 */
package meldevex.core.db;

import meldevex.common.StrKit;
import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.sql.Connection;
import java.util.HashMap;

/**
 * Bogda数据库连接的配置
 */
@Model(type = "data_source")
public class DbConfig {

    public static final String DB_MYSQL = "mysql";
    public static final String DB_ORACLE = "oracle";
    public static final String DB_SQLSERVER = "sqlserver";
    public static final String DB_DB2 = "db2";
    public static final String DB_H2 = "h2";

    // 分布式数据库类型
    public static final String DB_SHARDING = "sharding";
    /**
     * MeldevexDataSource matches these exactly and hands them to ShardingDsProvider.
     */
    public static final String DB_MASTER_SLAVE = "master_slave";
    public static final String DB_SHARDING_MASTER_SLAVE = "sharding_master_slave";

    /**
     * Keys in propMap. DruidDs reads the three pool sizes with getPropInt, so they must hold
     * Integer values.
     */
    public static final String PROP_MAX_POOL_SIZE = "max_pool_size";
    public static final String PROP_MIN_POOL_SIZE = "min_pool_size";
    public static final String PROP_INIT_POOL_SIZE = "init_pool_size";
    public static final String PROP_TRANSACTION_ISOLATION = "transaction_isolation";

    // ----------------------------------

    //数据源名称
    @Prop(name = "name")
    private String name;

    @Prop(name = "db_type")
    private String dbType;

    @Prop(name = "config_yaml")
    private String configYaml;

    //JNDI名称
    @Prop(name = "jndi")
    private String jndi;

    @Prop(name = "jdbc_url")
    private String jdbcUrl;

    @Prop(name = "driver")
    private String driver;

    @Prop(name = "user")
    private String user;

    @Prop(name = "password")
    private String password;

    @Prop(name = "dialect")
    private String dialectClass;

    /**
     * Boxed so that null means unset; defaultCaseInsensitive fills only null.
     */
    @Prop(name = "case_insensitive")
    private Boolean caseInsensitive;

    @Prop(name = "sql_log")
    private boolean sqlLog = false;

    /**
     * init copies this into propMap over the constructor defaults; for example, max_pool_size 50
     * here replaces 100.
     */
    @Prop(name = "props")
    private HashMap<String, Object> props;

    /**
     * Store behind every getProp method, seeded by the constructor.
     */
    private HashMap<String, Object> propMap = new HashMap<>();

    private boolean jdbcMode = false;

    // --------------------------------------------

    public DbConfig() {
        this.setProp(PROP_MAX_POOL_SIZE, 100);
        this.setProp(PROP_MIN_POOL_SIZE, 10);
        this.setProp(PROP_INIT_POOL_SIZE, 10);
        this.setProp(PROP_TRANSACTION_ISOLATION, Connection.TRANSACTION_READ_COMMITTED);
    }

    // --------------------------------------------

    @Init
    public void init() {
        if (props != null) {
            // putAll runs after the defaults, so configured values win. A key mapped to null makes
            // hasProp false for it.
            propMap.putAll(props);
        }

        defaultCaseInsensitive();
        fillDriver();
    }

    // --------------------------------------------

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDbType() {
        return dbType;
    }

    public void setDbType(String dbType) {
        this.dbType = dbType;
        // Deriving here lets configs built in code, such as in Db.addDataSource and Db.test, get a
        // driver without calling init.
        defaultCaseInsensitive();
        fillDriver();
    }

    public String getConfigYaml() {
        return configYaml;
    }

    public void setConfigYaml(String configYaml) {
        this.configYaml = configYaml;
    }

    public String getJndi() {
        return jndi;
    }

    public void setJndi(String jndi) {
        this.jndi = jndi;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Fills a driver only when it is blank and the type is known. oracle, mysql and h2 match
     * ignoring case; sqlserver and db2 match only exactly, so "SQLSERVER" leaves the driver empty.
     */
    private void fillDriver() {
        if (StrKit.isBlank(driver)) {
            if (DB_ORACLE.equalsIgnoreCase(dbType)) {
                driver = "oracle.jdbc.OracleDriver";
            } else if (DB_MYSQL.equalsIgnoreCase(dbType)) {
                driver = "com.mysql.jdbc.Driver";
            } else if (DB_H2.equalsIgnoreCase(dbType)) {
                driver = "org.h2.Driver";
            } else if (DB_SQLSERVER.equals(dbType)) {
                driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            } else if (DB_DB2.equals(dbType)) {
                driver = "com.ibm.db2.jcc.DB2Driver";
            }
        }
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDialectClass() {
        return dialectClass;
    }

    public void setDialectClass(String dialectClass) {
        this.dialectClass = dialectClass;
    }

    public boolean isCaseInsensitive() {
        // Unset reads as false, for example for a mysql config with no explicit setting.
        return caseInsensitive != null ? caseInsensitive.booleanValue() : false;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    private void defaultCaseInsensitive() {
        // Only oracle and h2 get a default of true; other types stay null and read as false.
        if (caseInsensitive == null) {
            if (DB_ORACLE.equalsIgnoreCase(dbType) || DB_H2.equalsIgnoreCase(dbType)) {
                caseInsensitive = true;
            }
        }
    }

    public boolean isSqlLog() {
        return sqlLog;
    }

    public void setSqlLog(boolean sqlLog) {
        this.sqlLog = sqlLog;
    }

    public void setProp(String key, Object value) {
        propMap.put(key, value);
    }

    public Object getProp(String key) {
        return propMap.get(key);
    }

    public int getPropInt(String key) {
        // Unboxing cast: a missing key throws NullPointerException, and a String such as "50"
        // throws ClassCastException.
        return (Integer) propMap.get(key);
    }

    public String getPropStr(String key) {
        return (String) propMap.get(key);
    }

    /**
     * Accepts a Boolean, or a String parsed by Boolean.parseBoolean, where only "true" in any case
     * is true. Anything else, including a missing key, gives false.
     */
    public boolean getPropBool(String key) {
        Object b = propMap.get(key);
        if (b instanceof Boolean) {
            return (Boolean) b;
        }

        if (b instanceof String) {
            return Boolean.parseBoolean((String) b);
        }

        return false;
    }

    public boolean hasProp(String key) {
        // A key mapped to null counts as absent.
        return getProp(key) != null;
    }

    public boolean isJdbcMode() {
        return jdbcMode;
    }

    public void setJdbcMode(boolean jdbcMode) {
        this.jdbcMode = jdbcMode;
    }
}
