/*
 * Keeps one process-wide default cache and a map of named caches, all in static fields. init
 * builds the default cache from its config, and addCache and addCoreCache build named caches. For
 * each cache, createStrategy first copies unset settings from the default config through
 * fillDefaults, then picks an EhCache, RedisCache or MapCache by type. Callers fetch caches with
 * get() or get(name). setClusterMode reads only the default config.
 */
package meldevex.core.cache;

import meldevex.common.StrKit;
import meldevex.common.model.ModelTrans;
import meldevex.core.cache.eh.EhCache;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.cache.redis.RedisManager;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {

    final static String DEFAULT_NAME = "cache.default";
    private static CacheStrategy defaultStrategy;
    private static CacheConfig defaultConfig;
    /**
     * Keyed by config name; adding a config whose name is already present replaces the earlier
     * strategy in this map.
     */
    private static Map<String, CacheStrategy> caches = new HashMap<>();

    /**
     * Stays false until setClusterMode runs.
     */
    private static boolean clusterMode;

    /**
     * Must run before addCache, addCoreCache and setClusterMode, which read defaultConfig. A null
     * argument gives a map cache named cache.default.
     */
    public static void init(CacheConfig c) {
        if (c == null) {
            c = new CacheConfig();
        }
        if (StrKit.isBlank(c.getType())) {
            c.setType(MapCache.TYPE);
        }
        if (StrKit.isBlank(c.getName())) {
            c.setName(DEFAULT_NAME);
        }
        defaultConfig = c;
        defaultStrategy = createStrategy(defaultConfig);
    }

    public static void addCache(CacheConfig config) {
        if (StrKit.isBlank(config.getName())) {
            return;
        }
        CacheStrategy strategy = createStrategy(config);
        caches.put(config.getName(), strategy);
    }

    public static void addCoreCache(String name, int timeout) {
        // createStrategy compares configs by identity, so a separate object returned by copyModel
        // still goes through fillDefaults.
        CacheConfig config = ModelTrans.copyModel(defaultConfig);
        config.setName(name);
        config.setTimeout(timeout);
        addCache(config);
    }

    private static CacheStrategy createStrategy(CacheConfig config) {
        // init assigns defaultConfig before calling here, so the default matches this identity
        // check and is never filled from itself.
        if (config != defaultConfig) {
            fillDefaults(config);
        }
        String type = config.getType();
        CacheStrategy strategy;
        if ("ehcache".equalsIgnoreCase(type)) {
            strategy = new EhCache();
        } else if ("redis".equalsIgnoreCase(type)) {
            strategy = new RedisCache();
        } else {
            // Any other type, including "map" and misspelled values, gets the in-memory map cache.
            strategy = new MapCache();
        }
        strategy.init(config);
        return strategy;
    }

    // Copies unset connection settings from the default config
    private static void fillDefaults(CacheConfig config) {
        if (StrKit.isBlank(config.getType())) {
            config.setType(defaultConfig.getType());
        }

        // Read after the type fill above, so a config without its own type takes the branch for
        // the default's type.
        String type = config.getType();

        if ("ehcache".equalsIgnoreCase(type)) {
            if (config.getCluster() == null || config.getCluster().length == 0) {
                config.setCluster(defaultConfig.getCluster());
            }
        } else if ("redis".equalsIgnoreCase(type)) {
            if (config.getCluster() == null || config.getCluster().length == 0) {
                config.setCluster(defaultConfig.getCluster());
            }
            // The XML parse fills a left-out host with its @Prop default, so that value counts as unset too.
            if (StrKit.isBlank(config.getHostAndPort()) || "127.0.0.1:6379".equals(config.getHostAndPort())) {
                config.setHostAndPort(defaultConfig.getHostAndPort());
            }
            if (config.getDatabaseIndex() == RedisManager.DEFAULT_DB_INDEX) {
                config.setDatabaseIndex(defaultConfig.getDatabaseIndex());
            }
            // Runs after the host fill, so a config that inherited the default host also inherits
            // the default password. A config pointing at a different host keeps its own password,
            // even if it is blank.
            if (StrKit.isBlank(config.getPassword()) && config.getHostAndPort()
                    .equals(defaultConfig.getHostAndPort())) {
                config.setPassword(defaultConfig.getPassword());
            }
            // Unlike the conditional fills above, these two lines always overwrite the config's
            // own timeouts with the default's.
            config.setConnectionTimeout(defaultConfig.getConnectionTimeout());
            config.setSoTimeout(defaultConfig.getSoTimeout());
        }
    }

    /**
     * Null until init has run.
     */
    public static CacheStrategy get() {
        return defaultStrategy;
    }

    @SuppressWarnings("unchecked")
    public static <T extends CacheStrategy> T get(String key) {
        return (T) caches.get(key);
    }

    /**
     * Type comparison ignores case, as in createStrategy. Ehcache counts as clustered only with
     * more than one cluster entry.
     */
    public static void setClusterMode() {
        String type = defaultConfig.getType();
        if ("ehcache".equalsIgnoreCase(type) && defaultConfig.getCluster() != null
                && defaultConfig.getCluster().length > 1) {
            clusterMode = true;
        } else if ("redis".equalsIgnoreCase(type)) {
            clusterMode = true;
        } else {
            clusterMode = false;
        }
    }

    public static boolean isClusterMode() {
        return clusterMode;
    }
}
