package meldevex.core.eval;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The function table: global names (functions and values) and namespaces (name to member map).
 */
public class FunctionTable {

	private Map<String, Object> globals = new ConcurrentHashMap<String, Object>();
	private Map<String, Map<String, Object>> namespaces = new ConcurrentHashMap<String, Map<String, Object>>();

	public Map<String, Object> getGlobals() {
		return globals;
	}

	public Map<String, Map<String, Object>> getNamespaces() {
		return namespaces;
	}
}
