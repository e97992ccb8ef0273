package meldevex.core.eval;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ClassUtils {

	/**
	 * A primitive type becomes its wrapper type; other classes are returned as they are.
	 */
	public static Class<?> toWrapper(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return Void.class;
	}

	/**
	 * Converts a number to the given number type; Number or any other class keeps the value.
	 */
	public static Object convertNumber(Number value, Class<?> type) {
		if (value == null || type.isInstance(value)) return value;
		if (type == Integer.class) return value.intValue();
		if (type == Long.class) return value.longValue();
		if (type == Double.class) return value.doubleValue();
		if (type == Float.class) return value.floatValue();
		if (type == Short.class) return value.shortValue();
		if (type == Byte.class) return value.byteValue();
		if (type == BigDecimal.class) return new BigDecimal(value.toString());
		if (type == BigInteger.class) return new BigDecimal(value.toString()).toBigInteger();
		return value;
	}
}
