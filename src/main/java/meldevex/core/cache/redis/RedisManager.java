/*
 * Static registry that builds Redis connections for caches. Single-node caches get a `JedisPool`
 * per cache name; the reuse check in `addJedisPool` shares one pool across names with the same
 * host, port and database. Cluster caches share one lazily built `JedisCluster`. The pool settings
 * and the serializer are shared process-wide, and the first config to reach `buildJedisPoolConfig`
 * fixes the settings for every later pool and for the cluster.
 */
package meldevex.core.cache.redis;

import meldevex.core.cache.CacheConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Client;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Redis管理
 * 
 */
@SuppressWarnings("unchecked")
public class RedisManager {

	/**
	 * Keys into the config's pool properties. Unset keys default to 10 idle, 1000 total, a
	 * 30-second wait and test-on-borrow true.
	 */
	public static final String REDIS_POOL_MAX_IDLE = "max_idle";
	public static final String REDIS_POOL_MAX_ACTIVE = "max_active";
	public static final String REDIS_POOL_MAX_WAIT = "max_wait";
	public static final String REDIS_POOL_TEST_ON_BORROW = "test_on_borrow";

	public static final int DEFAULT_DB_INDEX = -1;

	/**
	 * One serializer instance is handed to every `MyJedis` and `MyJedisCluster` created here.
	 */
	public static final FstSerializer fstSerializer = new FstSerializer();

	/**
	 * redis连接池配置
	 */
	public static JedisPoolConfig poolConfig;
	/**
	 * redis连接池映射集合
	 */
	public static Map<String, JedisPool> dataPoolMap = new HashMap<String, JedisPool>();
	
	/**
	 * Built at most once, so later cluster configs receive this same instance even if their
	 * addresses differ.
	 */
	public static MyJedisCluster myJedisCluster;

	/**
	 * 添加缓存信息
	 */
	public static void addCache(CacheConfig config) {
		String name = config.getName();
		// A name that already has a pool keeps it; a new config under the same name does not
		// replace it.
		if (dataPoolMap.get(name) == null) {
			addJedisPool(config);
		}
	}

	/**
	 * 地址、端口和库相同的jedisPool复用,不重复创建
	 */
	public static void addJedisPool(CacheConfig config) {
		String host = config.getHost();
		int port = config.getPort();
		int databaseIndex = config.getDatabaseIndex();

		// Each registered pool is probed by borrowing a connection and comparing its host, port
		// and DB. On a match, the existing pool is registered under the new name and no pool is
		// created. try-with-resources returns the borrowed connection.
		for (String poolName : dataPoolMap.keySet()) {
			JedisPool pool = dataPoolMap.get(poolName);
			try (Jedis jedis = pool.getResource()) {
				Client client = jedis.getClient();
				if (host.equals(client.getHost()) && (port == client.getPort()) && (databaseIndex == client.getDB())) {
					dataPoolMap.put(config.getName(), pool);
					return;
				}
			}
		}

		/** 初始化连接池默认属性 */
		if (poolConfig == null) {
			// Only the first config reaching here defines the pool settings; pool properties on
			// later configs are ignored.
			buildJedisPoolConfig(config);
		}
		// connection_timeout and so_timeout are configured in seconds
		JedisPool pool = new JedisPool(poolConfig, config.getHost(), config.getPort(), config.getConnectionTimeout() * 1000, config.getSoTimeout() * 1000,
				config.getPassword(), config.getDatabaseIndex(), "");
		// The timeouts above are configured in seconds and multiplied by 1000, so a connection
		// timeout of 5 becomes 5000 ms.
		dataPoolMap.put(config.getName(), pool);
	}

	/**
	 * 构造JedisPoolConfig,未配置的连接池属性使用默认值
	 * 
	 * @param config
	 *            缓存配置
	 */
	public static void buildJedisPoolConfig(CacheConfig config) {
		if (poolConfig != null) {
			return;
		}
		// Defaults are written back into the caller's config, so it afterwards reports these
		// values as if configured.
		if (!config.hasPoolProp(REDIS_POOL_MAX_IDLE)) {
			config.setPoolProp(REDIS_POOL_MAX_IDLE, 10);
		}
		if (!config.hasPoolProp(REDIS_POOL_MAX_ACTIVE)) {
			config.setPoolProp(REDIS_POOL_MAX_ACTIVE, 1000);
		}
		if (!config.hasPoolProp(REDIS_POOL_MAX_WAIT)) {
			config.setPoolProp(REDIS_POOL_MAX_WAIT, 30);
		}
		if (!config.hasPoolProp(REDIS_POOL_TEST_ON_BORROW)) {
			config.setPoolProp(REDIS_POOL_TEST_ON_BORROW, true);
		}

		poolConfig = new JedisPoolConfig();
		poolConfig.setMaxIdle(config.getPoolPropInt(REDIS_POOL_MAX_IDLE));
		poolConfig.setMaxTotal(config.getPoolPropInt(REDIS_POOL_MAX_ACTIVE));
		// The wait is configured in seconds; 30 becomes 30000 ms.
		poolConfig.setMaxWaitMillis(config.getPoolPropInt(REDIS_POOL_MAX_WAIT) * 1000);
		poolConfig.setTestOnBorrow(config.getPoolPropBol(REDIS_POOL_TEST_ON_BORROW));
	}

	/**
	 * 根据缓存配置获取具体的Redis操作对象
	 */
	public static MyJedis getMyJedis(CacheConfig config) {
		addCache(config);
		String name = config.getName();
		// If the name has no pool, `getJedisPool` falls back to the pool registered as
		// `__DEFAULT__`, which exists only if some config used that name.
		return new MyJedis(name, getJedisPool(name), fstSerializer);
	}

	/**
	 * 通过缓存名称获取Redis连接池,不存在时返回默认连接池
	 */
	public static JedisPool getJedisPool(String name) {
		if (dataPoolMap.get(name) != null) {
			return dataPoolMap.get(name);
		}
		return dataPoolMap.get("__DEFAULT__");
	}
	
	/**
	 * 获取JedisCluster
	 */
	public static MyJedisCluster getMyJedisCluster(CacheConfig config) {
		// The first caller's addresses, timeouts and password decide the cluster for every later
		// caller.
		if(myJedisCluster==null){
			buildJedisCluster(config);
		}
		return myJedisCluster;
	}

	public static void buildJedisCluster(CacheConfig config) {
		/** 初始化连接池默认属性 */
		if (poolConfig == null) {
			buildJedisPoolConfig(config);
		}
		String[] cluster = config.getCluster();
		if (cluster != null && cluster.length > 0) {
			Set<HostAndPort> hostAndPorts = new HashSet<HostAndPort>();
			String host;
			int port;

			for (String node : cluster) {
				String address = node.trim();
				int colonIndex = address.indexOf(":");
				if (colonIndex > 0) {
					host = address.substring(0, colonIndex);
					port = Integer.parseInt(address.substring(colonIndex + 1));
				} else {
					host = address;
					port = config.getPort();
				}
				// 构造临时的HostAndPort存放集合
				hostAndPorts.add(new HostAndPort(host, port));
			}
			
			// 构造JedisCluster
			JedisCluster jedisCluster = new JedisCluster(hostAndPorts, config.getConnectionTimeout() * 1000, config.getSoTimeout() * 1000, config.getMaxAttempts(), config.getPassword(), poolConfig);
			// The cluster timeouts are also converted from seconds to milliseconds, and the retry
			// count comes from `getMaxAttempts`.
			myJedisCluster = new MyJedisCluster(jedisCluster, fstSerializer);
		} else {
			// Reached when the cluster list is null or empty.
			throw new RuntimeException("初始化redis出错：集群地址有误！");
		}
	}
}
