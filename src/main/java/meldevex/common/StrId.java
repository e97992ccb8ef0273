package meldevex.common;

/**
  * <p><b>用途：</b></p><p>序号编号</p>
  */
public class StrId {
	
	/**
	 * The ordinal as text, zero-padded to two digits: 1 gives "01", 10 gives "10".
	 */
	public static String toId_0n(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
	
}
