package meldevex.core.cache.redis;

import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The pooled twin of MyJedisCluster: each call borrows a connection from the pool and returns it.
 */
@SuppressWarnings("unchecked")
public class MyJedis {

	protected String name;
	protected JedisPool jedisPool;
	protected ISerializer serializer;

	public MyJedis(String name, JedisPool jedisPool, ISerializer serializer) {
		this.name = name;
		this.jedisPool = jedisPool;
		this.serializer = serializer;
	}

	public String set(Object key, Object value) {
		try (Jedis jedis = getJedis()) {
			return jedis.set(keyToBytes(key), valueToBytes(value));
		}
	}

	public String setex(Object key, int seconds, Object value) {
		try (Jedis jedis = getJedis()) {
			return jedis.setex(keyToBytes(key), seconds, valueToBytes(value));
		}
	}

	public <T> T get(Object key) {
		try (Jedis jedis = getJedis()) {
			return (T) valueFromBytes(jedis.get(keyToBytes(key)));
		}
	}

	public Long del(Object key) {
		try (Jedis jedis = getJedis()) {
			return jedis.del(keyToBytes(key));
		}
	}

	public boolean exists(Object key) {
		try (Jedis jedis = getJedis()) {
			return jedis.exists(keyToBytes(key));
		}
	}

	/**
	 * Redis replies 1 when the TTL was set and 0 when the key does not exist.
	 */
	public Long expire(Object key, int seconds) {
		try (Jedis jedis = getJedis()) {
			return jedis.expire(keyToBytes(key), seconds);
		}
	}

	public Long hdel(Object key, Object... fields) {
		try (Jedis jedis = getJedis()) {
			byte[][] result = new byte[fields.length][];
			for (int i = 0; i < result.length; i++) {
				result[i] = fieldToBytes(fields[i]);
			}
			return jedis.hdel(keyToBytes(key), result);
		}
	}

	public boolean hexists(Object key, Object field) {
		try (Jedis jedis = getJedis()) {
			return jedis.hexists(keyToBytes(key), fieldToBytes(field));
		}
	}

	public Long hset(Object key, Object field, Object value) {
		try (Jedis jedis = getJedis()) {
			return jedis.hset(keyToBytes(key), fieldToBytes(field), valueToBytes(value));
		}
	}

	public String hmset(Object key, Map<Object, Object> hash) {
		Map<byte[], byte[]> fieldMap = new HashMap<byte[], byte[]>();
		for (Map.Entry<Object, Object> entry : hash.entrySet()) {
			fieldMap.put(fieldToBytes(entry.getKey()), valueToBytes(entry.getValue()));
		}
		try (Jedis jedis = getJedis()) {
			return jedis.hmset(keyToBytes(key), fieldMap);
		}
	}

	public <T> T hget(Object key, Object field) {
		try (Jedis jedis = getJedis()) {
			return (T) valueFromBytes(jedis.hget(keyToBytes(key), fieldToBytes(field)));
		}
	}

	/**
	 * A missing key yields an empty map, keyed by the decoded fields.
	 */
	public Map hgetAll(Object key) {
		Map<byte[], byte[]> jedisMap;
		try (Jedis jedis = getJedis()) {
			jedisMap = jedis.hgetAll(keyToBytes(key));
		}
		Map<Object, Object> result = new HashMap<Object, Object>();
		for (Map.Entry<byte[], byte[]> entry : jedisMap.entrySet()) {
			result.put(fieldFromBytes(entry.getKey()), valueFromBytes(entry.getValue()));
		}
		return result;
	}

	protected byte[] keyToBytes(Object key) {
		return serializer.keyToBytes(key.toString());
	}

	protected byte[] fieldToBytes(Object field) {
		return serializer.fieldToBytes(field);
	}

	protected Object fieldFromBytes(byte[] bytes) {
		return serializer.fieldFromBytes(bytes);
	}

	protected byte[] valueToBytes(Object value) {
		return serializer.valueToBytes(value);
	}

	protected Object valueFromBytes(byte[] bytes) {
		return serializer.valueFromBytes(bytes);
	}

	/**
	 * A pooled connection; closing it returns it to the pool.
	 */
	public Jedis getJedis() {
		return jedisPool.getResource();
	}
}
