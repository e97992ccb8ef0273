/*
 * Answers whether a class is a Map or a Collection, and caches each answer per class in static
 * maps; ModelTrans.copyValue uses it to choose how to copy.
 */
package meldevex.common.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
class TypeManager {
	
	private static Map<Class<?>, Boolean> mapCache = new HashMap<>();
	private static Map<Class<?>, Boolean> collectionCache = new HashMap<>();
	
	public static boolean isMap(Class<?> clazz) {
		return isCachedAssignable(clazz, Map.class, mapCache);
	}
	
	public static boolean isCollection(Class<?> clazz) {
		return isCachedAssignable(clazz, Collection.class, collectionCache);
	}
	
	/**
	 * Synchronized because both caches are plain HashMaps shared by every caller; a null class
	 * yields false and is not cached.
	 */
	private static synchronized boolean isCachedAssignable(Class<?> clazz, Class<?> assign, Map<Class<?>, Boolean> map) {
		if(clazz == null) {
			return false;
		}
		Boolean res = map.get(clazz);
		if(res == null) {
			res = assign.isAssignableFrom(clazz);
			map.put(clazz, res);
		}
		return res;
	}

}
