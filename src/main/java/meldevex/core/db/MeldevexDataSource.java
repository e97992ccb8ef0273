/*
 * Wraps one configured DataSource with its Dialect and a per-thread connection used for
 * transactions. The constructor picks the source in order: the given provider, else a
 * ShardingDsProvider for distributed types, else DataSourceFactory. It then wraps the source with
 * Db's global proxy if one is set, and then resolves the dialect. While a thread has a connection
 * set, getConnection returns it and every close method leaves it open, so the code that sets it
 * must also remove and close it.
 */
package meldevex.core.db;

import meldevex.common.StrKit;
import meldevex.core.db.dialect.H2Dialect;
import meldevex.core.db.dialect.MysqlDialect;
import meldevex.core.db.dialect.OracleDialect;
import meldevex.core.log.MeldevexLog;

import com.alibaba.druid.pool.DruidDataSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

public class MeldevexDataSource {

    /**
     * Per-thread connection. Other threads see null and take connections from the DataSource.
     */
    private final ThreadLocal<Connection> connectionHolder = new ThreadLocal<>();

    private DataSource dataSource;
    private DbConfig config;
    private Dialect dialect;
    /**
     * Lazy cache for isOracle; null until the first call.
     */
    private Boolean oracle;

    public MeldevexDataSource(DbConfig config) {
        this(config, null);
    }

    public MeldevexDataSource(DbConfig config, DataSourceProvider dsProvider) {
        this.config = config;

        DataSourceProvider provider = (dsProvider == null)
                ? createProvider(config)
                : dsProvider;

        // provider is null only when none was passed and the type is not distributed.
        if (provider != null) {
            dataSource = provider.getDataSource(this.config);
        } else {
            dataSource = DataSourceFactory.buildDataSource(config);
        }

        // The proxy receives the source chosen above and replaces it; it is read only at
        // construction.
        if (Db.getDataSourceProxy() != null) {
            dataSource = Db.getDataSourceProxy().genetate(dataSource, config);
        }

        initDialect();
    }

    private DataSourceProvider createProvider(DbConfig config) {
        String dbType = config.getDbType();
        // Exact, case-sensitive match, so "SHARDING" goes to DataSourceFactory.
        if (DbConfig.DB_MASTER_SLAVE.equals(dbType) ||
                DbConfig.DB_SHARDING.equals(dbType) ||
                DbConfig.DB_SHARDING_MASTER_SLAVE.equals(dbType)) {
            return new ShardingDsProvider();
        } else {
            return null;
        }
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public DbConfig getConfig() {
        return config;
    }

    private void initDialect() {
        // A configured dialect class wins. Otherwise types match exactly, and other types leave
        // dialect null until setDialect is called.
        if (StrKit.isBlank(config.getDialectClass())) {
            if (DbConfig.DB_ORACLE.equals(config.getDbType())) {
                dialect = new OracleDialect();
            } else if (DbConfig.DB_MYSQL.equals(config.getDbType())) {
                dialect = new MysqlDialect();
            } else if (DbConfig.DB_H2.equals(config.getDbType())) {
                dialect = new H2Dialect();
            }
        } else {
            try {
                // The name is trimmed, and the class needs a no-arg constructor reachable by
                // reflection. Reflection failures become MeldevexDbException, but a class that is
                // not a Dialect throws ClassCastException.
                dialect = (Dialect) Class.forName(config.getDialectClass().trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new MeldevexDbException(e);
            }
        }
    }

    public Dialect getDialect() {
        return dialect;
    }

    public void setDialect(Dialect dialect) {
        this.dialect = dialect;
    }

    public boolean isOracle() {
        if (oracle == null) {
            // Ignores case, unlike initDialect: type "ORACLE" makes this true but leaves dialect
            // null.
            oracle = DbConfig.DB_ORACLE.equalsIgnoreCase(config.getDbType());
        }
        return oracle;
    }

    // ---------------------------------------
    // 线程本地事务
    // ---------------------------------------

    public final void setThreadLocalConnection(Connection connection) {
        connectionHolder.set(connection);
    }

    public final void removeThreadLocalConnection() {
        connectionHolder.remove();
    }

    public final Connection getConnection() {
        try {
            Connection conn = connectionHolder.get();
            // A thread-local connection set for a transaction takes priority over the DataSource.
            if (conn != null) {
                return conn;
            }
            return dataSource.getConnection();
        } catch (Throwable t) {
            // rethrow always throws, so the return null below is never reached, but Java still
            // needs it to accept the method.
            rethrow(t);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable target) throws T {
        throw (T) target;
    }

    public final Connection getThreadLocalConnection() {
        return connectionHolder.get();
    }

    public final boolean isInTransaction() {
        return connectionHolder.get() != null;
    }

    public final void close(ResultSet rs, Statement st, Connection conn) {
        // Closes the result set, then the statement, then the connection. Failures on the first
        // two are only logged, while a connection failure throws.
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                MeldevexLog.sys().error(e.getMessage(), e);
            }
        }

        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                MeldevexLog.sys().error(e.getMessage(), e);
            }
        }

        // Any thread-local connection, even one different from conn, keeps conn open.
        if (connectionHolder.get() != null) {
            return;
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }
    }

    public final void close(Statement st, Connection conn) {
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
                MeldevexLog.sys().error(e.getMessage(), e);
            }
        }

        if (connectionHolder.get() != null) {
            return;
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }
    }

    public final void close(Connection conn) {
        if (connectionHolder.get() != null) {
            return;
        }

        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                throw new MeldevexDbException(e);
            }
        }
    }

    public void close() {
        // Only a DruidDataSource is closed. Any other type, including a proxy result that is not a
        // DruidDataSource, stays open.
        if (dataSource instanceof DruidDataSource) {
            ((DruidDataSource) dataSource).close();
        }
    }
}
