/*
 * A user session whose attributes live in one Redis hash keyed by the session id, reached through
 * the cluster or the single-node client depending on the cache's mode. setAttributes writes the
 * whole hash and resets its expiry from SessionManager.timeoutSeconds. The single-attribute
 * readers and writers first check that the key still exists, so after the hash expires, reads
 * return null or false and writes are ignored rather than recreating it.
 */
package meldevex.core.webapp.auth;

import meldevex.core.cache.redis.RedisCache;

import java.util.Map;

class RedisSession extends UserSession {
	private static final long serialVersionUID = 6882676846669970436L;
	private RedisCache cache;
	private boolean clusterMode = false;
	
	public RedisSession(String sessionId,RedisCache cache){
		this.sessionId = sessionId;
		this.cache = cache;
		clusterMode = cache.getClusterMode();
	}

	public void setAttribute(String name,Object value){
		if (cache.contains(sessionId)) {
			if (clusterMode) {
				// A null value deletes the hash field instead of storing null, the same rule the
				// in-memory UserSession uses.
				if (value == null) {
					cache.getJedisCluster().hdel(sessionId,name);
				}else {
					cache.getJedisCluster().hset(sessionId,name,value);
				}
			}else {
				if (value == null) {
					cache.getJedis().hdel(sessionId,name);
				}else {
					cache.getJedis().hset(sessionId,name,value);
				}
			}
		}
	}
	
	public Object getAttribute(String name){
		if (cache.contains(sessionId)) {
			if (clusterMode) {
				return cache.getJedisCluster().hget(sessionId,name);
			}else {
				return cache.getJedis().hget(sessionId,name);
			}
		}
		return null;
	}
	
	public boolean hasAttribute(String name){
		if (cache.contains(sessionId)) {
			if (clusterMode) {
				return cache.getJedisCluster().hexists(sessionId,name);
			}else {
				return cache.getJedis().hexists(sessionId,name);
			}
		}
		return false;
	}

	 protected void setAttributes(Map<Object, Object> attributes) {
		if (clusterMode) {
			cache.getJedisCluster().hmset(sessionId, attributes);
			cache.getJedisCluster().expire(sessionId, SessionManager.timeoutSeconds);
		}else {
			cache.getJedis().hmset(sessionId, attributes);
			cache.getJedis().expire(sessionId, SessionManager.timeoutSeconds);
		}
	}
	 
	protected Map<Object, Object> getAttributes() {
		if (cache.contains(sessionId)) {
			if (clusterMode) {
				return cache.getJedisCluster().hgetAll(sessionId);
			}else {
				return cache.getJedis().hgetAll(sessionId);
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the key is absent, which SessionManager.get treats as an expired session.
	 */
	public static RedisSession get(String sessionId,RedisCache cache){
		if (cache.contains(sessionId)) {
			return new RedisSession(sessionId, cache);
		}
		return null;
	}
}
