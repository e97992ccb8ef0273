/*
 * Sends all JSON parsing, serialization and pretty-printing through one replaceable static
 * adapter, whose default is built on Gson. The static fromJson, toJson and formatJson each forward
 * to the adapter most recently installed by useAdapter.
 */
package meldevex.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public abstract class JsonAdapter {

	private static JsonAdapter adapter = new JsonAdapter() {
		private Gson gson = new Gson();
		// The pretty printer indents its output and leaves characters such as < and > unescaped,
		// whereas the plain Gson escapes them.
		private Gson prettyGson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

		@Override
		<T> T parseJson(String input, Class<T> clazz) {
			return gson.fromJson(input, clazz);
		}

		@Override
		String serializeJson(Object data) {
			return gson.toJson(data);
		}

		@Override
		String prettyJson(String input) {
			// Malformed input makes Gson's parser throw; primitives and JSON null fall through and
			// are returned unchanged.
			JsonElement element = new JsonParser().parse(input);
			Object json = null;
			if (element.isJsonArray()) {
				json = element.getAsJsonArray();
			} else if (element.isJsonObject()) {
				json = element.getAsJsonObject();
			}

			// 仅格式化JSON对象或数组，其余原样返回
			if (json != null) {
				return prettyGson.toJson(json);
			} else {
				return input;
			}
		}

	};

	protected JsonAdapter() {
	}

	/**
	 * These abstract methods are package-private, so a concrete replacement adapter must be in the
	 * meldevex.common package.
	 */
	abstract <T> T parseJson(String input, Class<T> clazz);

	abstract String serializeJson(Object data);
	
	abstract String prettyJson(String json);

	/**
	 * Swaps the adapter process-wide for every later call.
	 */
	public static void useAdapter(JsonAdapter jsonAdapter) {
		adapter = jsonAdapter;
	}

	public static <T> T fromJson(String input, Class<T> clazz) {
		return adapter.parseJson(input, clazz);
	}

	public static String toJson(Object data) {
		return adapter.serializeJson(data);
	}
	
	public static String formatJson(String json) {
		return adapter.prettyJson(json);
	}

}
