/*
 * A runtime exception that carries an integer id and optional payload: a single untyped data
 * object and a keyed map created on first use. The id constants give callers values to compare
 * against getId.
 */
package meldevex.common;

import java.util.HashMap;
import java.util.Map;

/**
  * <p><b>用途：</b></p><p>Bogda异常</p>
  */
public class MeldevexRuntimeException extends RuntimeException{

	private static final long serialVersionUID = -4209637229180894616L;
	
	/** <i>未知属性异常</i> */
	public static final int ID_UNSUPPORTED_PROP = 1;
	public static final int ID_2 = 2;
	public static final int ID_3 = 3;
	public static final int ID_4 = 4;
	public static final int ID_5 = 5;
	public static final int ID_6 = 6;
	public static final int ID_7 = 7;
	public static final int ID_8 = 8;
	public static final int ID_9 = 9;

	private int id;
	private Object data;
	private Map<String, Object> dataMap;
	
	/**
	 * This constructor leaves the message null.
	 */
	public MeldevexRuntimeException(int id){
		this.id = id;
	}
	
	public MeldevexRuntimeException(int id, String message){
		super(message);
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public Object getData(){
		return data;
	}
	
	public void setData(Object data){
		this.data = data;
	}
	
	/**
	 * Returns null both when the key is absent and when no keyed data was ever set.
	 */
	public Object getData(String key){
		return dataMap != null ? dataMap.get(key) : null;
	}
	
	public void setData(String key, Object data){
		if(dataMap == null)
			dataMap = new HashMap<String, Object>();
		dataMap.put(key, data);
	}
	
	/**
	 * Copies every entry into the keyed map, overwriting existing keys.
	 */
	public void setDatas(Map<String, Object> datas){
		if(dataMap == null)
			dataMap = new HashMap<String, Object>();
		dataMap.putAll(datas);
	}

}
