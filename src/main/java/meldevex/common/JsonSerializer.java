package meldevex.common;

/**
  * <p><b>用途：</b></p><p>自行输出json的对象</p>
  */
public interface JsonSerializer {
	
	/**
	 * Appends the JSON to sb and returns null; with a null sb, returns the JSON as a new string.
	 */
	String toJson(StringBuilder sb);
	
}
