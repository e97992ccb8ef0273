/*
 * Converts loosely typed values, such as strings from annotations or parsed JSON, into the type of
 * a target field. transData is the general entry point: it turns null into a primitive zero or
 * false, and boxes primitive targets before comparing. It returns values that already fit
 * unchanged, sends strings to parseStr, and narrows or widens numbers. parseStr parses by target
 * type, falls back to JsonAdapter for other classes, and uses parseAuto to guess a type when the
 * target is null or Object. transNum, isNumType and isIntVal serve numeric conversions separately.
 */
package meldevex.common.model;

import meldevex.common.JsonAdapter;

import java.util.List;
import java.util.Map;

/**
 * 数据类型转换
 */
public class DataTypeUtil {

	public static Object transData(Object val, Class<?> fieldType) {
		if (val == null) {
			if (fieldType.isPrimitive()) {
				if (fieldType == int.class || fieldType == long.class || fieldType == float.class
						|| fieldType == double.class || fieldType == short.class || fieldType == byte.class
						|| fieldType == char.class) {
					// An Integer 0 widens to int, long, float and double; short, byte and char take
					// a zero of their own wrapper type.
					if (fieldType == short.class) {
						return (short) 0;
					}
					if (fieldType == byte.class) {
						return (byte) 0;
					}
					if (fieldType == char.class) {
						return (char) 0;
					}
					return 0;
				}
				if (fieldType == boolean.class) {
					return false;
				}
			}
			// Non-primitive targets receive null, and so does a primitive not listed above, which
			// cannot occur since all eight are covered.
			return null;
		}
		if (fieldType.isPrimitive()) {
			// Boxing lets the assignability test accept a boxed value for a primitive target, e.g.
			// an Integer for int.class.
			fieldType = toWrapperClass(fieldType);
		}
		Class<?> valType = val.getClass();
		if (fieldType == valType || fieldType.isAssignableFrom(valType)) {
			return val;
		}

		if (val instanceof String) {
			return parseStr((String) val, fieldType);
		}
		if (fieldType == String.class) {
			return val.toString();
		}

		// 此处 fieldType 已是包装类型
		if (val instanceof Number) {
			if (Integer.class == fieldType) {
				return ((Number) val).intValue();
			}
			if (Long.class == fieldType) {
				return ((Number) val).longValue();
			}
			if (Float.class == fieldType) {
				return ((Number) val).floatValue();
			}
			if (Double.class == fieldType) {
				return ((Number) val).doubleValue();
			}

			if (Short.class == fieldType) {
				return ((Number) val).shortValue();
			}

			if (Byte.class == fieldType) {
				return ((Number) val).byteValue();
			}
		}
		// Combinations not handled above, such as a Number for Boolean or a non-String object for
		// a model class, come back unchanged.
		return val;
	}

	private static Class<?> toWrapperClass(Class<?> val) {
		if (byte.class == val) {
			return Byte.class;
		}
		if (short.class == val) {
			return Short.class;
		}
		if (int.class == val) {
			return Integer.class;
		}
		if (long.class == val) {
			return Long.class;
		}
		if (float.class == val) {
			return Float.class;
		}
		if (double.class == val) {
			return Double.class;
		}
		if (char.class == val) {
			return Character.class;
		}
		if (boolean.class == val) {
			return Boolean.class;
		}
		return val;
	}
 
	public static Object parseStr(String val, Class<?> fieldType) {
		if (val == null) {
			return null;
		}

		if (fieldType != null) {
			if (fieldType == String.class) {
				return val;
			}

			if (fieldType == int.class || fieldType == Integer.class) {
				// The wrapper constructors throw NumberFormatException on malformed text; new
				// Boolean yields true only for "true" ignoring case and false for anything else.
				return new Integer(val);
			}
			if (fieldType == long.class || fieldType == Long.class) {
				return new Long(val);
			}
			if (fieldType == float.class || fieldType == Float.class) {
				return new Float(val);
			}
			if (fieldType == double.class || fieldType == Double.class) {
				return new Double(val);
			}
			if (fieldType == short.class || fieldType == Short.class) {
				return new Short(val);
			}
			if (fieldType == byte.class || fieldType == Byte.class) {
				return new Byte(val);
			}
			if (fieldType == boolean.class || fieldType == Boolean.class) {
				return new Boolean(val);
			}
			if (fieldType == char.class || fieldType == Character.class) {
				// Only the first character is kept; an empty string throws
				// StringIndexOutOfBoundsException.
				return val.charAt(0);
			}
			if (fieldType == Object.class) {
				return parseAuto(val);
			} else {
				try {
					// Any other class is read as JSON, and a parse failure yields null rather than
					// an exception.
					return JsonAdapter.fromJson(val, fieldType);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return parseAuto(val);
	}

	private static Object parseAuto(String val) {
		if ("true".equals(val)) {
			return true;
		}
		if ("false".equals(val)) {
			return false;
		}
		try {
			// Whole numbers become Integer: "3.0" gives 3, "3.5" gives 3.5, and "1e10" stays
			// Double because the int cast saturates at 2147483647, which differs.
			double num = Double.parseDouble(val);
			int intNum = (int) num;
			if (num == intNum) {
				return intNum;
			}
			return num;
		} catch (Exception ignored) {
		}
		
		if (val.startsWith("[") && val.endsWith("]")) {
			try {
				return JsonAdapter.fromJson(val, List.class);
			} catch (Exception ignored) {
			}
		}
		
		if (val.startsWith("{") && val.endsWith("}")) {
			try {
				return JsonAdapter.fromJson(val, Map.class);
			} catch (Exception ignored) {
			}
		}
		
		// Text that is neither a boolean nor a number, nor a parsable JSON array or object, is
		// returned as the original string.
		return val;
	}

	/**
	 * char and boolean are not numeric here; for boxed types any Number subclass counts.
	 */
	public static boolean isNumType(Class<?> fieldType) {
		if (fieldType.isPrimitive()) {
			return fieldType == int.class || fieldType == long.class || fieldType == float.class
					|| fieldType == double.class || fieldType == short.class || fieldType == byte.class;
		} else {
			return Number.class.isAssignableFrom(fieldType);
		}
	}

	public static Number transNum(Number num, Class<?> fieldType) {
		if (num.getClass() == fieldType) {
			return num;
		}

		if (fieldType == int.class || fieldType == Integer.class) {
			return num.intValue();
		}
		if (fieldType == long.class || fieldType == Long.class) {
			return num.longValue();
		}
		if (fieldType == float.class || fieldType == Float.class) {
			return num.floatValue();
		}
		if (fieldType == double.class || fieldType == Double.class) {
			return num.doubleValue();
		}
		if (fieldType == short.class || fieldType == Short.class) {
			return num.shortValue();
		}
		if (fieldType == byte.class || fieldType == Byte.class) {
			return num.byteValue();
		}

		// For targets outside the six numeric types, such as Number.class, a whole value is
		// returned as Integer and any other as the original object.
		if (isIntVal(num)) {
			return num.intValue();
		}
		return num;
	}

	public static boolean isIntVal(Number val) {
		// Example: 2.0 gives true; 3e9 gives false because intValue saturates at 2147483647.
		return val.doubleValue() == val.intValue();
	}

}
