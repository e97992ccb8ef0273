/*
 * Supplies one fixed DataSource to a DbImpl and ignores the config it is asked about.
 */
package meldevex.core.db;

import javax.sql.DataSource;

final class Db$1
  implements DataSourceProvider
{
  final DataSource dataSource;

  Db$1(DataSource dataSource)
  {
    this.dataSource = dataSource;
  }

  @Override
  public DataSource getDataSource(DbConfig config)
  {
    return this.dataSource;
  }
}
