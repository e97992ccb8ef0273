/*
 * Implements the cache strategy on Redis. `init` must run first: it normalizes the config and then
 * binds either a single-node `MyJedis` or the shared `MyJedisCluster`. Every later operation
 * branches on `clusterMode` to pick one of the two. With a positive `timeout` and no positive
 * `lifeTime`, reads and `contains` refresh the key's expiry, giving sliding expiration; otherwise
 * entries keep the TTL set by `put`.
 */
package meldevex.core.cache.redis;

import meldevex.common.StrKit;
import meldevex.core.cache.CacheConfig;
import meldevex.core.cache.CacheStrategy;

/**
 * 分布式Redis缓存
 * 
 */
@SuppressWarnings("unchecked")
public class RedisCache implements CacheStrategy {

	/** 缓存类型 */
	public static final String TYPE = "redis";

	private boolean clusterMode = false;
	private MyJedis jedis;
	private MyJedisCluster jedisCluster;
	private int timeout;
	private int lifeTime;

	public MyJedis getJedis() {
		return jedis;
	}
	
	public MyJedisCluster getJedisCluster() {
		return jedisCluster;
	}

	@Override
	public void init(CacheConfig config) {
		timeout = config.getTimeout();
		lifeTime = config.getLifeTime();
		// The -1 sentinel means no index was configured, so it is rewritten to database 0 before
		// any pool is created.
		if (config.getDatabaseIndex() == RedisManager.DEFAULT_DB_INDEX) {
			config.setDatabaseIndex(0);
		}
		// A blank password is stored as null, so the connection is set up without a password.
		if (StrKit.isBlank(config.getPassword())) {
			config.setPassword(null);
		}
		// 集群模式
		if (config.getCluster()!=null && config.getCluster().length>1) {
			// This branch runs only when more than one cluster address is listed; a single entry
			// or none takes the single-node path.
			clusterMode = true;
			this.jedisCluster = RedisManager.getMyJedisCluster(config);
		} else {
			this.jedis = RedisManager.getMyJedis(config);
		}
	}

	@Override
	public void dispose() {
	}

	@Override
	public Object get(Object key) {
		if(clusterMode){
			if (timeout > 0 && lifeTime <= 0) {
				// Sliding mode: with `timeout` 600 and `lifeTime` 0, each hit resets the TTL to
				// 600 seconds. EXPIRE returns 0 for a missing key, so null comes back without a
				// GET.
				return jedisCluster.expire(key, timeout) == 1 ? jedisCluster.get(key) : null;
			} else {
				return jedisCluster.get(key);
			}
		}else{
			if (timeout > 0 && lifeTime <= 0) {
				return jedis.expire(key, timeout) == 1 ? jedis.get(key) : null;
			} else {
				return jedis.get(key);
			}
		}
	}

	@Override
	public void put(Object key, Object value) {
		if(clusterMode){
			// `lifeTime` takes precedence. With `lifeTime` 3600 and `timeout` 600, the entry lives
			// 3600 seconds and reads do not extend it.
			if (lifeTime > 0) {
				jedisCluster.setex(key, lifeTime, value);
			} else if (timeout > 0) {
				jedisCluster.setex(key, timeout, value);
			} else {
				jedisCluster.set(key, value);
			}
		}else{
			if (lifeTime > 0) {
				jedis.setex(key, lifeTime, value);
			} else if (timeout > 0) {
				jedis.setex(key, timeout, value);
			} else {
				jedis.set(key, value);
			}
		}
	}

	@Override
	public Object remove(Object key) {
		if(clusterMode){
			jedisCluster.del(key);
		}else{
			jedis.del(key);
		}
		// The removed value is never fetched, so callers always get null.
		return null;
	}

	@Override
	public boolean contains(Object key) {
		if(clusterMode){
			if (timeout > 0 && lifeTime <= 0) {
				// `contains` also refreshes the TTL in sliding mode, so probing a key keeps it
				// alive.
				return jedisCluster.expire(key, timeout) == 1;
			} else {
				return jedisCluster.exists(key);
			}
		}else{
			if (timeout > 0 && lifeTime <= 0) {
				return jedis.expire(key, timeout) == 1;
			} else {
				return jedis.exists(key);
			}
		}
	}
	
	public boolean getClusterMode(){
		return this.clusterMode;
	}
}
