/*
 * Converts script values between booleans, numbers and strings for the builtins. toNumber parses
 * text, toBoolean applies truthiness, toJsString prints numbers, and castTo targets a given Java
 * type. Most of them first call coerceToType, which reduces any value to a Boolean, Number or
 * String, so the later steps only handle those three kinds. register adds the array, string and
 * number builtins and the global objects to a FunctionRegistry.
 */
package meldevex.core.builtin;

import meldevex.core.eval.ClassUtils;
import meldevex.core.eval.FunctionRegistry;

import java.util.Date;

public abstract class Coercion {
	public static void register(final FunctionRegistry registry) {
		registry.add(ArrayBuiltin.class);
		registry.add(StringBuiltin.class);
		registry.add(NumberBuiltin.class);
		GlobalBuiltins.install(registry);
	}

	/**
	 * Values too big for int fall back to long, so "3000000000" gives a Long. If long parsing
	 * fails too, its NumberFormatException reaches the caller.
	 */
	private static Number parseIntOrLong(final String arg, final int radix) {
		try {
			return Integer.parseInt(arg, radix);
		} catch (Exception e) {
			return Long.parseLong(arg, radix);
		}
	}

	public static boolean toBoolean(final Object value) {
		if (value == null) {
			return false;
		}
		if (value instanceof Number) {
			// A number is true unless it is zero or NaN. The test goes through float, so a tiny
			// nonzero value such as 1e-50 rounds to 0 and counts as false.
			final float fvalue = ((Number) value).floatValue();
			return fvalue != 0.0f && !Float.isNaN(fvalue);
		}
		if (value instanceof String) {
			return ((String) value).length() > 0;
		}
		// Booleans keep their value; any other object, an empty collection included, is true.
		return value instanceof Boolean ? (boolean) value : true;
	}

	public static Number toNumber(final Object value) {

		final Object svalue = coerceToType(value, String.class);
		if (svalue == null) {
			return 0;
		}

		if (svalue instanceof Boolean) {
			return ((boolean) svalue) ? 1 : 0;
		}

		if (svalue instanceof Number) {
			return (Number) svalue;
		}

		final String svalueStr = (String) svalue;
		try {

			// Any text with a dot is read as a float, so digits beyond float precision are lost.
			if (svalueStr.indexOf('.') >= 0) {
				return Float.parseFloat(svalueStr);
			}

			if (svalueStr.length() > 1) {

				char c = svalueStr.charAt(0);
				char c2 = svalueStr.charAt(1);
				final boolean neg = c == '-';
				// A leading sign is skipped so the prefix test sees the next two characters: for
				// "-0x1F", c is '0' and c2 is 'x'.
				if (neg || c == '+') {
					c = c2;
					if (svalueStr.length() > 2) {
						c2 = svalueStr.charAt(2);
					}
				}
				if (c == '0') {
					if (c2 == 'x' || c2 == 'X') {
						// The first character (the sign or the zero) is kept and the text after
						// the x is parsed in base 16: "0x1F" becomes "01F" = 31, and "-0x1F"
						// becomes "-1F" = -31.
						return parseIntOrLong(svalueStr.charAt(0)
								+ svalueStr.substring(svalueStr.indexOf(c2) + 1),
								16);
					}
					// Other text that starts with a zero is decimal, so "010" gives 10.
					return parseIntOrLong(svalueStr, 10);
				}

				// Exponent forms are read as float, so "2e3" gives 2000.0f.
				if (svalueStr.indexOf('E') > 0 || svalueStr.indexOf('e') > 0) {
					return Float.parseFloat(svalueStr);
				}
			}

			return parseIntOrLong(svalueStr, 10);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * Booleans, numbers, strings and null come back unchanged whatever the hint. For a Date,
	 * Number.class gives its epoch millis as a Long, String.class gives its text, and null picks
	 * the number form. All other objects become text. Any other class throws
	 * IllegalArgumentException.
	 */
	public static Object coerceToType(final Object value, final Class<?> wclass) {
		int type = 0;
		if (wclass == Number.class) {
			type = 0;
		} else if (wclass == String.class) {
			type = 1;
		} else if (wclass == null) {
			type = -1;
		} else {
			throw new IllegalArgumentException("expectedType 只能是 Number或者String");
		}
		type = type == -1 ? value instanceof Date ? 0 : 1 : type;
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return value;
		}

		if (value instanceof Number) {
			return value;
		}
		if (value instanceof String) {
			return value;
		}
		if (type == 1) {
			return String.valueOf(value);
		}

		if (value instanceof java.util.Date) {
			return new Long(((java.util.Date) value).getTime());
		}
		return String.valueOf(value);
	}
	/**
	 * <p>Description: 将对象转换为指定的目标类型{@code targetType}.</p>
	 *
	 * <ul>
	 * 		<li>targetType为String、Character或Number子类（含基本类型）时进行转换；
	 * 			结果为Number时会转为{@code targetType}的包装类型。</li>
	 * </ul>
	 *
	 */
	public static Object castTo(final Object value, final Class<?> targetType) {
		if (targetType == String.class) {
			// Uses the value's own toString, so a Double 2.0 gives "2.0", not the "2" that
			// toJsString gives.
			return value == null ? null : value.toString();
		}
		if (targetType == Character.class) {
			if (value == null) {
				return (char) 0;
			}
			final Object string = coerceToType(value, String.class);
			if (string instanceof Number) {
				// A number maps to the char with that code, so 65 gives 'A'. Text gives its first
				// char, and empty text gives char 0.
				return (char) ((Number) string).intValue();
			} else {
				String str = (String) string;
				if (str.length() > 0) {
					return str.charAt(0);
				}
				return (char) 0;
			}
		}

		final Class<?> classofNum = ClassUtils.toWrapper(targetType);
		if (Number.class.isAssignableFrom(classofNum)) {
			return ClassUtils.convertNumber(toNumber(value), classofNum);
		}

		if (classofNum == Boolean.class) {
			return (toBoolean(coerceToType(value, String.class)));
		}

		// Any other target gets the value back unconverted.
		return value;
	}

	public static String toJsString(final Object value) {
		final Object obj = coerceToType(value, String.class);
		if (obj instanceof Number) {
			return toRadixString((Number) obj, 10);
		}
		return String.valueOf(obj);
	}

	static String toRadixString(final Number value, final int radix) {
		// Radixes outside 1..36 fall back to 10.
		final int base = radix <= 0 || radix > 36 ? 10 : radix;
		if (value instanceof Double || value instanceof Float) {
			// 浮点数单独格式化
			return formatDouble(value.doubleValue(), base);
		}
		return Long.toString(value.longValue(), base);
	}

	private static String formatDouble(final double number, final int radix) {
		if (Double.isNaN(number)) {
			return "NaN";
		}
		if (Double.isInfinite(number)) {
			return number > 0.0d ? "Infinity" : "-Infinity";
		}
		if (number == 0.0d) {
			return "0";
		}
		if (radix == 10) {
			// 特殊处理10进制方便使用浮点运算，其余情况应截取整数部分
			String str = Double.toString(number);
			// Trims the ".0" that Double.toString adds to whole numbers, so 3.0 gives "3".
			// Exponent forms such as "1.0E10" are kept.
			if (str.endsWith(".0")) {
				str = str.substring(0, str.length() - 2);
			}
			return str;
		} else {
			// Other radixes drop the fraction: 10.7 in base 16 gives "a".
			return Long.toString((long) number, radix);
		}
	}
}
