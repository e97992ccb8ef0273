/*
 * Declares two-way byte conversions for string keys and for object fields and values.
 */
package meldevex.core.cache.redis;

public interface ISerializer {

	byte[] keyToBytes(String key);

	String keyFromBytes(byte[] bytes);

	byte[] fieldToBytes(Object obj);

	Object fieldFromBytes(byte[] bytes);

	byte[] valueToBytes(Object obj);

	Object valueFromBytes(byte[] bytes);

}
