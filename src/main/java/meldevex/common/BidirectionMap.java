/*
 * Keeps a one-to-one pairing between keys and values in two HashMaps that are updated together, so
 * lookups work in both directions.
 */
package meldevex.common;

import java.util.HashMap;

/**
  * <p><b>用途：</b></p><p>双向Map</p>
  */
public class BidirectionMap<K, V> {

	private HashMap<K, V> keyValMap = new HashMap<K, V>();
	private HashMap<V, K> valKeyMap = new HashMap<V, K>();
	
	/**
	 * Both old pairs are removed first to keep the pairing one-to-one. With {a=1, b=2}, put(a, 2)
	 * drops a=1 and b=2 and leaves only a=2.
	 */
	public void put(K key, V val){
		// 旧的键值对先双向移除
		if(containsKey(key)) remove(key);
		if(containsValue(val)) removeByValue(val);
		keyValMap.put(key, val);
		valKeyMap.put(val, key);
	}
	
	public boolean containsKey(K key){
		return keyValMap.containsKey(key);
	}
	
	public boolean containsValue(V val){
		return valKeyMap.containsKey(val);
	}
	
	public V get(K key){
		return keyValMap.get(key);
	}
	
	public K getByValue(V val){
		return valKeyMap.get(val);
	}
	
	public void remove(K key){
		Object val = keyValMap.remove(key);
		valKeyMap.remove(val);
	}
	
	public void removeByValue(V val){
		Object key = valKeyMap.remove(val);
		keyValMap.remove(key);
	}
	
	/**
	 * Returns the live internal map; writing to it directly leaves the reverse map out of step.
	 */
	public HashMap<K, V> keyValMap(){
		return keyValMap;
	}
	
	public HashMap<V, K> valKeyMap(){
		return valKeyMap;
	}
	
}
