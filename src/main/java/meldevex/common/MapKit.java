/*
 * Builds a HashMap by chained put calls and hands it out through getMap.
 */
package meldevex.common;

import java.util.HashMap;
import java.util.Map;

/**
  * <p><b>用途：</b></p><p>Map构造器</p>
  */
public class MapKit<K, V> {
	
	private Map<K, V> map = new HashMap<K, V>();
	
	public static <K, V> MapKit<K, V> create(Class<K> keyCls, Class<V> valCls) {
		// The two Class arguments only fix K and V for the compiler and are not used when it runs.
		return new MapKit<K, V>();
	}
	
	private MapKit() {
	}
	
	public MapKit<K, V> put(K key, V val) {
		map.put(key, val);
		return this;
	}
	
	public Map<K, V> getMap() {
		// Returns the live map, not a copy, so later puts still show in it.
		return map;
	}
	
}
