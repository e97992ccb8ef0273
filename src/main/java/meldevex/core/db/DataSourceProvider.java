package meldevex.core.db;

import javax.sql.DataSource;

/**
 * The returned DataSource becomes the pool of a MeldevexDataSource, under any global proxy.
 */
public interface DataSourceProvider {

    DataSource getDataSource(DbConfig cfg);
}
