package meldevex.core.base.json;

import meldevex.common.JsonAdapter;

/**
 * Reads JSON text into the given type; text that does not fit it throws.
 */
public class JsonDeserializer {
	
	public static Object deserialize(String json, Class<?> type) {
		return JsonAdapter.fromJson(json, type);
	}
	
}
