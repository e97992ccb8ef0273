package meldevex.common;

/**
  * <p><b>用途：</b></p><p>对象工具</p>
  */
public class ObjectKit {
	
	/**
	 * null-safe equals: two nulls are equal
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
	
}
