/*
 * Turns Java values into JSON text by recursive dispatch in appendVal, which nests maps, iterables
 * and arrays and hands other objects to JsonSerializer or JsonAdapter. valToJson wraps appendVal
 * with a fresh builder, mapToJson uses it for each value, and appendStr does all string escaping.
 */
package meldevex.common;

import meldevex.common.date.DateKit;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
  * <p><b>用途：</b></p><p>json输出工具</p>
  * <p>带StringBuilder参数的方法追加到其中；listToJson和mapToJson遵循JsonSerializer的约定
  * （给出builder时返回null，否则返回新的字符串）。</p>
  */
public class JsonKit {
	
	public static String valToJson(Object val) {
		StringBuilder sb = new StringBuilder();
		appendVal(val, sb);
		return sb.toString();
	}
	
	/**
	 * Writes the key as a quoted JSON string; the caller appends the ':'.
	 */
	public static StringBuilder appendKey(String key, StringBuilder sb) {
		appendStr(key, sb);
		return sb;
	}
	
	/**
	 * Writes null, strings, numbers, booleans, dates, maps, collections, arrays and JsonSerializer
	 * values; any other object is written by JsonAdapter.
	 */
	public static StringBuilder appendVal(Object val, StringBuilder sb) {
		if (val == null) {
			sb.append("null");
		}
		else if (val instanceof String || val instanceof Character) {
			appendStr(val.toString(), sb);
		}
		else if (val instanceof Number) {
			// NaN and the infinities have no JSON form.
			if ((val instanceof Double && (((Double) val).isNaN() || ((Double) val).isInfinite()))
					|| (val instanceof Float && (((Float) val).isNaN() || ((Float) val).isInfinite()))) {
				sb.append("null");
			}
			else {
				// Other numbers are written by their toString, e.g. 3L as 3 and 2.5f as 2.5.
				sb.append(val);
			}
		}
		else if (val instanceof Boolean) {
			sb.append(val);
		}
		else if (val instanceof Date) {
			// The form DateKit.tryParseDatetime reads back.
			appendStr(DateKit.format((Date) val, "yyyy-MM-dd HH:mm:ss"), sb);
		}
		else if (val instanceof JsonSerializer) {
			((JsonSerializer) val).toJson(sb);
		}
		else if (val instanceof Map) {
			// Maps are tested before Iterable, and a JsonSerializer that is also a Map or Iterable
			// has already taken its own branch.
			mapToJson((Map<?, ?>) val, sb);
		}
		else if (val instanceof Iterable) {
			sb.append('[');
			int count = 0;
			for (Object item : (Iterable<?>) val) {
				if (count++ > 0) {
					sb.append(',');
				}
				appendVal(item, sb);
			}
			sb.append(']');
		}
		else if (val.getClass().isArray()) {
			sb.append('[');
			// Array.getLength and Array.get also handle primitive arrays, boxing each element, so
			// a double[][] from TableWriter becomes nested JSON arrays of numbers.
			int size = Array.getLength(val);
			for (int i = 0; i < size; i++) {
				if (i > 0) {
					sb.append(',');
				}
				appendVal(Array.get(val, i), sb);
			}
			sb.append(']');
		}
		else {
			sb.append(JsonAdapter.toJson(val));
		}
		return sb;
	}
	
	public static String listToJson(List<?> list, StringBuilder sb) {
		StringBuilder buf = sb != null ? sb : new StringBuilder();
		appendVal(list, buf);
		return sb != null ? null : buf.toString();
	}
	
	/**
	 * Keys are written with toString().
	 */
	public static String mapToJson(Map<?, ?> map, StringBuilder sb) {
		StringBuilder buf = sb != null ? sb : new StringBuilder();
		// A null map is written as null instead of throwing.
		if (map == null) {
			buf.append("null");
		}
		else {
			buf.append('{');
			int count = 0;
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				if (count++ > 0) {
					buf.append(',');
				}
				// Keys go through String.valueOf, so a null key is written as the string "null".
				appendKey(String.valueOf(entry.getKey()), buf).append(':');
				appendVal(entry.getValue(), buf);
			}
			buf.append('}');
		}
		return sb != null ? null : buf.toString();
	}
	
	private static void appendStr(String str, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				}
				else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
	
}
