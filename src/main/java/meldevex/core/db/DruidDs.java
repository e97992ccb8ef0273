/*
 * Builds a Druid connection pool from a DbConfig, taking pool sizes and some switches from the
 * config's properties and the rest from this object's fields. Each build call replaces
 * druidDataSource, filters and validationQuery, so concurrent builds on one instance share those
 * fields. Named filters are collected into a comma list for setFilters, and extraFilters are then
 * merged in by class.
 */
package meldevex.core.db;

import meldevex.common.StrKit;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.pool.DruidDataSource;

import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

public class DruidDs {

    private DruidDataSource druidDataSource;

    //Connection初使化个数：10
    private int initialSize = 10;
    //一个连接池最小维持的空闲的连接数: 10
    private int minIdle = 10;
    //最大允许同时打开的连接数: 100
    private int maxActive = 100;

    /**
     * Used only when the config has no maxWait property.
     */
    private long maxWait = -1;

    /**
     * 60 * 1000 ms is one eviction run per minute. The next line's 1800000 ms is 30 minutes of
     * idleness before a connection may be evicted.
     */
    private long timeBetweenEvictionRunsMillis = 60 * 1000;
    private long minEvictableIdleTimeMillis = 1800000;
    private long timeBetweenConnectErrorMillis = 500;

    private String validationQuery = "select 1";
    private boolean testWhileIdle = true;
    private boolean testOnBorrow = false;
    private boolean testOnReturn = false;
    private boolean removeAbandoned = false;
    /**
     * 300 * 1000 ms is 5 minutes.
     */
    private long removeAbandonedTimeoutMillis = 300 * 1000;
    private boolean logAbandoned = false;
    private int maxPoolPreparedStatementPerConnectionSize = -1;


    private String filters;
    /**
     * Merged after the named filters; one whose class is already present is skipped.
     */
    private List<Filter> extraFilters;

    public DataSource build(DbConfig cfg) {
        druidDataSource = new DruidDataSource();
        // The filters of an earlier build's config are not carried over.
        filters = null;

        druidDataSource.setName(cfg.getName());
        druidDataSource.setUrl(cfg.getJdbcUrl());
        druidDataSource.setUsername(cfg.getUser());
        druidDataSource.setPassword(cfg.getPassword());
        if (cfg.getDriver() != null) {
            druidDataSource.setDriverClassName(cfg.getDriver());
        }

        // The pool sizes come from the config; the field values serve where it has none.
        if (cfg.hasProp(DbConfig.PROP_INIT_POOL_SIZE)) {
            // DbConfig's constructor seeds all three keys, so the field fallback applies only when
            // the config's entry was set to null.
            druidDataSource.setInitialSize(cfg.getPropInt(DbConfig.PROP_INIT_POOL_SIZE));
        } else {
            druidDataSource.setInitialSize(initialSize);
        }

        if (cfg.hasProp(DbConfig.PROP_MIN_POOL_SIZE)) {
            druidDataSource.setMinIdle(cfg.getPropInt(DbConfig.PROP_MIN_POOL_SIZE));
        } else {
            druidDataSource.setMinIdle(minIdle);
        }

        if (cfg.hasProp(DbConfig.PROP_MAX_POOL_SIZE)) {
            druidDataSource.setMaxActive(cfg.getPropInt(DbConfig.PROP_MAX_POOL_SIZE));
        } else {
            druidDataSource.setMaxActive(maxActive);
        }

        // getPropInt needs an Integer; for example, 3000 is widened to a long of 3000 ms.
        if (cfg.hasProp("maxWait")) {
            druidDataSource.setMaxWait(cfg.getPropInt("maxWait"));
        } else {
            druidDataSource.setMaxWait(maxWait);
        }
        // Fixed from the field; DbConfig cannot change it.
        druidDataSource.setTimeBetweenConnectErrorMillis(timeBetweenConnectErrorMillis);

        //间隔回收空闲连接的时间(检测池中的空闲连接的间隔时间，单位为毫秒)
        druidDataSource.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        //最小空闲时间(连接池中连接，在时间内不会被回收,单位毫秒)
        druidDataSource.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);

        // Applied only when present; otherwise Druid keeps its own value.
        if (cfg.hasProp("connectionErrorRetryAttempts")) {
            druidDataSource.setConnectionErrorRetryAttempts(cfg.getPropInt("connectionErrorRetryAttempts"));
        }

        // getPropBool accepts a Boolean or a "true"/"false" String here.
        if (cfg.hasProp("breakAfterAcquireFailure")) {
            druidDataSource.setBreakAfterAcquireFailure(cfg.getPropBool("breakAfterAcquireFailure"));
        }

        //按数据库类型选择连接校验语句
        if (DbConfig.DB_ORACLE.equalsIgnoreCase(cfg.getDbType())) {
            validationQuery = "select 1 from dual";
        } else if (DbConfig.DB_MYSQL.equalsIgnoreCase(cfg.getDbType())) {
            validationQuery = "select 1";
        } else if (DbConfig.DB_DB2.equalsIgnoreCase(cfg.getDbType())) {
            validationQuery = "select 1 from sysibm.sysdummy1";
        } else if (DbConfig.DB_H2.equalsIgnoreCase(cfg.getDbType())) {
            validationQuery = "select 1";
        } else {
            // Any other or missing type, including the distributed ones, falls back to select 1.
            validationQuery = "select 1";
        }
        druidDataSource.setValidationQuery(validationQuery);

        druidDataSource.setTestWhileIdle(testWhileIdle);
        druidDataSource.setTestOnBorrow(testOnBorrow);
        druidDataSource.setTestOnReturn(testOnReturn);

        // Read with getPropBool, so a "true" String counts here.
        if (cfg.hasProp("removeAbandoned")) {
            druidDataSource.setRemoveAbandoned(cfg.getPropBool("removeAbandoned"));
        } else {
            druidDataSource.setRemoveAbandoned(removeAbandoned);
        }
        druidDataSource.setRemoveAbandonedTimeoutMillis(removeAbandonedTimeoutMillis);
        druidDataSource.setLogAbandoned(logAbandoned);

        druidDataSource.setMaxPoolPreparedStatementPerConnectionSize(maxPoolPreparedStatementPerConnectionSize);

        // Only a Boolean true enables the wall or stat filter, so a String "true" does not, unlike
        // removeAbandoned. With both set, filters becomes "wall,stat".
        if (Boolean.TRUE.equals(cfg.getProp("wall"))) {
            addFilter("wall");
        }
        if (Boolean.TRUE.equals(cfg.getProp("stat"))) {
            addFilter("stat");
        }

        // setFilters' checked SQLException is rethrown unchecked, so a bad filter name aborts
        // build.
        if (StrKit.notBlank(filters)) {
            try {
                druidDataSource.setFilters(filters);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs after setFilters, so the named filters are already in the proxy list when extras
        // are compared.
        mergeFilters(druidDataSource);

        return druidDataSource;
    }

    private void addFilter(String newFilter) {
        if (StrKit.isBlank(filters)) {
            filters = newFilter;
        } else {
            filters += "," + newFilter;
        }
    }

    private void mergeFilters(DruidDataSource druidDataSource) {
        // Dedupes by exact class, so a subclass of an existing filter's class is still added.
        if (extraFilters != null) {
            List<Filter> filterList = druidDataSource.getProxyFilters();
            for (Filter newFilter : extraFilters) {
                boolean exist = false;
                for (Filter filter : filterList) {
                    if (newFilter.getClass().equals(filter.getClass())) {
                        exist = true;
                        break;
                    }
                }

                if (!exist) {
                    filterList.add(newFilter);
                }
            }
        }
    }
}
