/*
 * Supplies DataSources from a name-keyed map. A config with its own JDBC URL, JNDI name or YAML
 * gets no provider. When one config is loaded and the map holds one entry, that entry is used
 * whatever its name. Otherwise the config's name is looked up.
 */
package meldevex.core.db;

import meldevex.common.StrKit;

import java.util.Map;

import javax.sql.DataSource;

public class MeldevexDsInjector {

    private Map<String, DataSource> providers;

    public MeldevexDsInjector(Map<String, DataSource> providers) {
        this.providers = providers;
    }

    public DataSourceProvider getProvider(DbConfig config, boolean isSingleDatasource) {
        // Configs with their own JDBC URL, JNDI name or YAML get no provider, so MeldevexDataSource
        // builds the pool itself.
        if (hasDirectConnection(config)) {
            return null;
        }

        // 单一DataSource的实例注入支持
        if (isSingleDatasource && providers.size() == 1) {
            return new MeldevexDsInjector$Provider(this, providers.values().iterator().next());
        }

        // 多数据源注入支持
        DataSource ds = providers.get(config.getName());
        if (ds == null) {
            throw new RuntimeException("can not find dataSource: " + config.getName());
        }

        return new MeldevexDsInjector$Provider(this, ds);
    }

    private boolean hasDirectConnection(DbConfig config) {
        return StrKit.notBlank(config.getJdbcUrl())
                || StrKit.notBlank(config.getJndi())
                || StrKit.notBlank(config.getConfigYaml());
    }

}
