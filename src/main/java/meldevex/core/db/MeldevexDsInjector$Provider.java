/*
 * Returns the DataSource chosen by MeldevexDsInjector.getProvider for every config, ignoring the
 * config argument.
 */
package meldevex.core.db;

import javax.sql.DataSource;

class MeldevexDsInjector$Provider implements DataSourceProvider {
    private DataSource dataSource;

    final MeldevexDsInjector injector;

    public MeldevexDsInjector$Provider(MeldevexDsInjector injector, DataSource dataSource)
    {
      this.injector = injector;

      this.dataSource = dataSource;
    }

    @Override
    public DataSource getDataSource(DbConfig config)
    {
      return this.dataSource;
    }
}
