package meldevex.core.eval;

import java.util.HashMap;
import java.util.Map;

/**
 * 以Map保存变量的作用域
 */
class MapScope extends VariableScope {

	private Map<Object, Object> vars = new HashMap<Object, Object>();

	@Override
	public boolean hasOwn(Object ref) {
		return vars.containsKey(ref);
	}

	@Override
	public Object getOwn(Object ref) {
		return vars.get(ref);
	}

	@Override
	public void putOwn(Object ref, Object value) {
		vars.put(ref, value);
	}

	@Override
	public void putAll(Map<Object, Object> values) {
		vars.putAll(values);
	}

	@Override
	public void removeOwn(Object key) {
		vars.remove(key);
	}
}
