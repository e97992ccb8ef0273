package meldevex.core.cache.redis;

import java.nio.charset.StandardCharsets;

import org.nustaq.serialization.FSTConfiguration;

/**
 * Keys are stored as UTF-8 text; fields and values in the FST binary form. A value that is not
 * Serializable makes valueToBytes throw. On Java 17 FST needs the --add-opens of java.base
 * (java.lang, java.util, java.math, java.net, java.text, java.time, java.util.concurrent) and java.sql.
 */
public class FstSerializer implements ISerializer {

	private static final FSTConfiguration fst = FSTConfiguration.createDefaultConfiguration();

	@Override
	public byte[] keyToBytes(String key) {
		return key.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String keyFromBytes(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}

	@Override
	public byte[] fieldToBytes(Object obj) {
		return valueToBytes(obj);
	}

	@Override
	public Object fieldFromBytes(byte[] bytes) {
		return valueFromBytes(bytes);
	}

	@Override
	public byte[] valueToBytes(Object obj) {
		return fst.asByteArray(obj);
	}

	/**
	 * null (a missing key) gives null.
	 */
	@Override
	public Object valueFromBytes(byte[] bytes) {
		return (bytes == null ? null : fst.asObject(bytes));
	}

}
