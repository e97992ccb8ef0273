/*
 * Groups DataChunk lists under string keys in one shared instance reached through getInstance.
 * addBlock creates a key's list the first time that key is used. getBlocks returns the stored list
 * itself rather than a copy.
 */
package meldevex.analy.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide map from key to chunk lists. Its methods are synchronized on the single instance.
 */
public class DataCache {
	private Map<String,List<DataChunk>> blocksByKey;
	private static DataCache instance = new DataCache();
	
	private DataCache(){
		this.blocksByKey = new HashMap<String,List<DataChunk>>();
	}
	
	public synchronized List<DataChunk> getBlocks(String key){
		// Returns null for a key that was never stored or has been removed.
		return this.blocksByKey.get(key);
	}
	
	public synchronized void putBlocks(String key,List<DataChunk> blocks){
		this.blocksByKey.put(key, blocks);
	}
	
	public synchronized void removeBlocks(String key){
		this.blocksByKey.remove(key);
	}
	
	public synchronized void addBlock(String key,DataChunk block){
		List<DataChunk> blocks = this.blocksByKey.get(key);
		if(blocks == null){
			blocks = new ArrayList<DataChunk>();
			this.blocksByKey.put(key, blocks);
		}
		blocks.add(block);
	}
	
	public static DataCache getInstance(){ return instance; }
	
}
