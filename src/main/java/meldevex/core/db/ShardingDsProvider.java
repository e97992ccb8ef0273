/*
 * Builds a ShardingSphere DataSource from a YAML file, resolving the configured path through
 * Meldevex.getPath. When dbType is "master_slave" it builds a master-slave read/write splitting
 * source, and for any other type a sharding source.
 */
package meldevex.core.db;

import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.Meldevex;

import io.shardingsphere.shardingjdbc.api.yaml.YamlMasterSlaveDataSourceFactory;
import io.shardingsphere.shardingjdbc.api.yaml.YamlShardingDataSourceFactory;

import java.io.File;

import javax.sql.DataSource;

public class ShardingDsProvider implements DataSourceProvider {
    @Override
    public DataSource getDataSource(DbConfig config) {
        // A null dbType or configYaml throws NullPointerException here, before the try block.
        String dbType = config.getDbType().trim();
        String configYaml = config.getConfigYaml().trim();

        DataSource ds = null;
        try {
            //主从读写分离，否则分库分表
            if ("master_slave".equals(dbType)) {
                ds = YamlMasterSlaveDataSourceFactory.createDataSource(new File(Meldevex.getPath(configYaml)));
            }
            else {
                ds = YamlShardingDataSourceFactory.createDataSource(new File(Meldevex.getPath(configYaml)));
            }
        } catch (Exception e) {
            // The failure is logged and null is returned, so callers get no exception and must
            // check for null.
            MeldevexLog.sys().error("初始化Sharding数据源失败： " + e.getMessage(), e);
        }

        return ds;
    }
}
