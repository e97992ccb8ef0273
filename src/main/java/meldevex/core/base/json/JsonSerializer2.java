package meldevex.core.base.json;

import meldevex.common.JsonKit;

/**
 * Writes maps, lists and plain values as JSON text.
 */
public class JsonSerializer2 {
	
	public static String serialize(Object value) {
		return JsonKit.valToJson(value);
	}
	
}
