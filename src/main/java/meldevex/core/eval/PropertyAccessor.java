/*
 * Reads one property of any object by trying a fixed series of ways and returning from the first
 * that applies. The order is map lookup, then a record column (a DataRow is first swapped for its
 * record), then the registry's "." method, then list or array access, then a no-argument getter,
 * and last a public field. Map and Record targets are read directly even when a "." method is
 * registered for their type. The only state is the registry, which is used for the "." lookup.
 */
package meldevex.core.eval;

import meldevex.core.db.Record;
import meldevex.core.query.DataRow;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

/**
 * Reads a property of an object: a map entry, a column of a record or data row, the "." method registered for the
 * type, a list or array element (or its length), a public getter or field. An unknown property
 * reads as null.
 */
public class PropertyAccessor {

	private FunctionRegistry registry;

	PropertyAccessor(FunctionRegistry registry) {
		this.registry = registry;
	}

	public Object getProperty(Object target, Object key) {
		if (target == null || key == null) {
			return null;
		}
		if (target instanceof Map) {
			return ((Map<?, ?>) target).get(key);
		}
		// The row is replaced by its record and falls into the Record branch, so a "." method
		// registered for the row type is never reached.
		if (target instanceof DataRow) {
			target = ((DataRow) target).getRecord();
		}
		if (target instanceof Record) {
			return ((Record) target).getData(key.toString());
		}
		// A registered "." method outranks list, array, getter and field access. Runtime
		// exceptions it throws pass through unchanged, and other failures are wrapped in a
		// QueryException.
		Invoker invoker = registry.findMethod(target, ".");
		if (invoker != null) {
			try {
				return invoker.invoke(target, key);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				throw new QueryException(String.valueOf(key), " 属性读取异常: " + cause);
			} catch (IllegalAccessException e) {
				throw new QueryException(String.valueOf(key), " 属性读取异常: " + e.getMessage());
			}
		}
		if (target instanceof List || target.getClass().isArray()) {
			int size = target instanceof List ? ((List<?>) target).size() : Array.getLength(target);
			// "length" is tested before numeric keys. For a 3-item list, "length" gives 3, key 1
			// gives item 1, and keys 3 or -1 give null. A key of 1.9 reads item 1 through
			// intValue.
			if ("length".equals(key)) {
				return size;
			}
			if (key instanceof Number) {
				int i = ((Number) key).intValue();
				if (i < 0 || i >= size) return null;
				return target instanceof List ? ((List<?>) target).get(i) : Array.get(target, i);
			}
			return null;
		}
		String name = key.toString();
		if (name.length() == 0) {
			return null;
		}
		// For the key "name" this tries getName and then isName. A static method with either name
		// is passed over as if it were absent.
		String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		try {
			for (String getter : new String[] { "get" + cap, "is" + cap }) {
				try {
					Method m = target.getClass().getMethod(getter);
					if (!Modifier.isStatic(m.getModifiers())) {
						try {
							// If access cannot be granted, the refusal is ignored. Should invoke
							// then fail for access reasons, the IllegalAccessException handler
							// below makes the read null.
							m.setAccessible(true);
						} catch (RuntimeException e) {
						}
						return m.invoke(target);
					}
				} catch (NoSuchMethodException e) {
				}
			}
			// Reached only when neither getter exists or both are static. A missing public field
			// reads as null.
			Field f = target.getClass().getField(name);
			return f.get(target);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			throw new QueryException(name, " 属性读取异常: " + cause);
		} catch (IllegalAccessException e) {
			return null;
		}
	}
}
