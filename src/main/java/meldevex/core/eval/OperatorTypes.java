package meldevex.core.eval;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extension types: operators use the value a ValueSupplier of these types supplies, not the object.
 */
public class OperatorTypes {

	private List<Class<?>> types = new CopyOnWriteArrayList<Class<?>>();

	public void register(Class<?> type) {
		if (!types.contains(type)) {
			types.add(type);
		}
	}

	Object unwrap(Object value) {
		if (value instanceof ValueSupplier) {
			for (Class<?> type : types) {
				if (type.isInstance(value)) {
					return ((ValueSupplier) value).get();
				}
			}
		}
		return value;
	}
}
