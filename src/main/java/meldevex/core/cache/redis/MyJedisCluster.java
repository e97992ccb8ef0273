package meldevex.core.cache.redis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.JedisCluster;

/**
 * MyJedis 本地扩展
 */
@SuppressWarnings("unchecked")
public class MyJedisCluster {

	/**
	 * Both fields are set only by the public constructor. Every command reaches the cluster
	 * through getJedisCluster(), so a subclass may override it. The serializer field is read
	 * directly.
	 */
	protected JedisCluster jedisCluster;
	protected ISerializer serializer;

	/**
	 * This leaves both fields null. A subclass using this constructor must assign them before the
	 * first call, or every method throws NullPointerException.
	 */
	protected MyJedisCluster() {
		
	}

	public MyJedisCluster(JedisCluster jedisCluster, ISerializer serializer) {
		this.jedisCluster = jedisCluster;
		this.serializer = serializer;
	}

	public String set(Object key, Object value) {
		return getJedisCluster().set(keyToBytes(key), valueToBytes(value));
	}

	/**
	 * 缓存新增或修改方法
	 * 
	 * @param key
	 *            key
	 * @param seconds
	 *            失效时间
	 * @param value
	 *            值
	 * @return 插入状态
	 */
	public String setex(Object key, int seconds, Object value) {
		return getJedisCluster().setex(keyToBytes(key), seconds, valueToBytes(value));
	}

	/**
	 * 通过key获取缓存信息
	 * 
	 * @param key
	 *            key
	 * @return 结果对象
	 */
	public <T> T get(Object key) {
		// The cast is unchecked. A T that does not match the stored object fails with
		// ClassCastException at the caller's assignment, not here.
		return (T) valueFromBytes(getJedisCluster().get(keyToBytes(key)));
	}

	/**
	 * 用于删除已存在的 key 。不存在的 key 会被忽略
	 * 
	 * @param key
	 *            key
	 * @return 被删除 key 的数量。
	 */
	public Long del(Object key) {
		return getJedisCluster().del(keyToBytes(key));
	}

	/**
	 * 用于删除已存在的 keys 。不存在的 key 会被忽略
	 * 
	 * @param keys
	 *            key列表
	 * @return 被删除 key 的数量。
	 */
	public Long del(Object... keys) {
		// A single key resolves to del(Object). All keys should hash to the same slot, since Redis
		// Cluster rejects multi-key commands that span slots.
		return getJedisCluster().del(keysToBytesArray(keys));
	}

	/**
	 * 用于检查给定 key 是否存在
	 * 
	 * @param key
	 *            key
	 * @return true or false
	 */
	public boolean exists(Object key) {
		return getJedisCluster().exists(keyToBytes(key));
	}

	/**
	 * 设置 key 的生存时间，当 key 过期时(生存时间为 0 )，它会被自动删除。
	 * 
	 * @param key
	 *            key
	 * @param seconds
	 *            失效时间
	 * @return 是否设置成功
	 */
	public Long expire(Object key, int seconds) {
		// Redis replies 1 when the TTL was set and 0 when the key does not exist. RedisCache
		// relies on this to tell a hit from a miss.
		return getJedisCluster().expire(keyToBytes(key), seconds);
	}

	/**
	 * 命令用于为 key 设置生存时间，它的作用与 EXPIRE 命令一样，不同的是 EXPIREAT 命令接受的时间参数是 UNIX 时间戳
	 * 
	 * @param key
	 *            key
	 * @param unixTime
	 *            UNIX过期时间
	 * @return 是否设置成功
	 */
	public Long expireAt(Object key, long unixTime) {
		return getJedisCluster().expireAt(keyToBytes(key), unixTime);
	}

	/**
	 * 设置 key 的生存时间，当 key 过期时(生存时间为 0 )，它会被自动删除。
	 * 
	 * @param key
	 *            key
	 * @param milliseconds
	 *            失效时间
	 * @return 是否设置成功
	 */
	public Long pexpire(Object key, long milliseconds) {
		return getJedisCluster().pexpire(keyToBytes(key), milliseconds);
	}

	/**
	 * 命令用于设置指定key的生存时间，它的作用与 EXPIREAT 命令一样，单位不同的是 EXPIREAT
	 * 命令接受的时间参数是 秒级别的时间戳，而命令 PEXPIREAT 的参数是 毫秒级别的时间戳
	 * 
	 * @param key
	 *            key
	 * @param millisecondsTimestamp
	 *            millisecondsTimestamp
	 * @return 是否设置成功
	 */
	public Long pexpireAt(Object key, long millisecondsTimestamp) {
		return getJedisCluster().pexpireAt(keyToBytes(key), millisecondsTimestamp);
	}

	/**
	 * 将给定 key 的值设为 value ，并返回 key 的旧值(old value)。
	 */
	public <T> T getSet(Object key, Object value) {
		return (T) valueFromBytes(getJedisCluster().getSet(keyToBytes(key), valueToBytes(value)));
	}

	/**
	 * 用于移除给定 key 的生存时间。
	 * 
	 * @param key
	 *            key
	 * @return 当生存时间移除成功时，返回 1 . 如果 key 不存在或 key 没有设置生存时间，返回 0
	 */
	public Long persist(Object key) {
		return getJedisCluster().persist(keyToBytes(key));
	}

	/**
	 * 定义一组返回 key 所储存的值的类型。
	 * 
	 * @param key
	 *            key
	 * @return 当 key 存在时，返回 key 所储存的值的类型，否则返回 none
	 */
	public String type(Object key) {
		return getJedisCluster().type(keyToBytes(key));
	}

	/**
	 * 用于删除哈希表 key 中的一个或多个指定域，不存在的域将被忽略。
	 * 
	 * @param key
	 *            key
	 * @param fields
	 *            field列表
	 * @return 被成功移除的域的数量，不包括被忽略的域
	 */
	public Long hdel(Object key, Object... fields) {
		return getJedisCluster().hdel(keyToBytes(key), fieldsToBytesArray(fields));
	}

	/**
	 * 用于查看哈希表的指定字段是否存在。
	 * 
	 * @param key
	 *            key
	 * @param field
	 *            field
	 * @return true or false
	 */
	public boolean hexists(Object key, Object field) {
		return getJedisCluster().hexists(keyToBytes(key), fieldToBytes(field));
	}

	/**
	 * 用于为哈希表中的字段赋值
	 * 
	 * @param key
	 *            key
	 * @param field
	 *            field
	 * @param value
	 *            value
	 * @return 1 or 0
	 */
	public Long hset(Object key, Object field, Object value) {
		return getJedisCluster().hset(keyToBytes(key), fieldToBytes(field), valueToBytes(value));
	}

	/**
	 * 用于同时将多个 field-value (域-值)对设置到哈希表 key 中。
	 * 
	 * @param key
	 *            key
	 * @param hash
	 *            hash列表
	 * @return 如果命令执行成功，返回 OK 。当 key 不是哈希表(hash)类型时，返回一个错误
	 */
	public String hmset(Object key, Map<Object, Object> hash) {
		JedisCluster jedisCluster = getJedisCluster();
		// byte[] keys compare by identity, so this map never merges entries. Distinct fields come
		// only from the input map itself.
		Map<byte[], byte[]> fieldMap = new HashMap<byte[], byte[]>();
		for (Map.Entry<Object, Object> entry : hash.entrySet()) {
			fieldMap.put(fieldToBytes(entry.getKey()), valueToBytes(entry.getValue()));
		}

		// An empty map sends HMSET with no field-value pairs, which Redis answers with an error.
		return jedisCluster.hmset(keyToBytes(key), fieldMap);
	}

	/**
	 * 用于返回哈希表中指定字段的值。
	 * 
	 * @param key
	 *            key
	 * @param field
	 *            field
	 * @return 返回给定字段的值。如果给定的字段或 key 不存在时，返回 nil
	 */
	public <T> T hget(Object key, Object field) {
		return (T) valueFromBytes(getJedisCluster().hget(keyToBytes(key), fieldToBytes(field)));
	}

	/**
	 * 用于返回哈希表中，所有的字段和值。
	 * 
	 * @param key
	 *            key
	 * @return 以列表形式返回哈希表的字段及字段值。 若 key 不存在，返回空列表。
	 */
	public Map hgetAll(Object key) {
		// A missing key yields an empty map. The result is keyed by decoded fields, so callers can
		// look entries up with equals instead of array identity.
		Map<byte[], byte[]> jedisMap = getJedisCluster().hgetAll(keyToBytes(key));
		Map<Object, Object> result = new HashMap<Object, Object>();
		for (Map.Entry<byte[], byte[]> entry : jedisMap.entrySet()) {
			result.put(fieldFromBytes(entry.getKey()), valueFromBytes(entry.getValue()));
		}

		return result;
	}

	/***************************************************************************************
	 * bytes array
	 ***************************************************************************************/

	protected byte[] keyToBytes(Object key) {
		// Keys go through toString() first, so objects with the same string form share one Redis
		// key, e.g. Integer 1 and "1". A null key throws NullPointerException. Fields and values
		// reach the serializer as objects.
		return serializer.keyToBytes(key.toString());
	}

	/**
	 * The argument order is kept. An empty argument list yields an empty array.
	 */
	protected byte[][] keysToBytesArray(Object... keys) {
		byte[][] result = new byte[keys.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = keyToBytes(keys[i]);
		}

		return result;
	}

	protected byte[] fieldToBytes(Object field) {
		return serializer.fieldToBytes(field);
	}

	protected Object fieldFromBytes(byte[] bytes) {
		return serializer.fieldFromBytes(bytes);
	}

	protected byte[][] fieldsToBytesArray(Object... fields) {
		byte[][] result = new byte[fields.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = fieldToBytes(fields[i]);
		}

		return result;
	}

	/**
	 * This adds into the caller's set, so decoded fields that are equal collapse into one entry.
	 */
	protected void fieldSetFromBytesSet(Set<byte[]> bytesSet, Set<Object> fieldSet) {
		for (byte[] bytes : bytesSet) {
			fieldSet.add(fieldFromBytes(bytes));
		}
	}

	protected byte[] valueToBytes(Object value) {
		return serializer.valueToBytes(value);
	}

	protected Object valueFromBytes(byte[] bytes) {
		return serializer.valueFromBytes(bytes);
	}

	protected byte[][] valuesToBytesArray(Object... values) {
		byte[][] result = new byte[values.length][];
		for (int i = 0; i < result.length; i++) {
			result[i] = valueToBytes(values[i]);
		}

		return result;
	}

	protected void valueSetFromBytesSet(Set<byte[]> bytesSet, Set<Object> valueSet) {
		for (byte[] bytes : bytesSet) {
			valueSet.add(valueFromBytes(bytes));
		}
	}

	/**
	 * The reply order and any duplicates are kept.
	 */
	protected List valueListFromBytesList(List<byte[]> bytesList) {
		List<Object> result = new ArrayList<Object>();
		for (byte[] bytes : bytesList) {
			result.add(valueFromBytes(bytes));
		}

		return result;
	}

	public ISerializer getSerializer() {
		return serializer;
	}

	public JedisCluster getJedisCluster() {
		return jedisCluster;
	}
}
