package meldevex.common;

/**
  * <p><b>用途：</b></p><p>开发模式下的控制台输出</p>
  */
public class SysOut {
	
	/** set from the develop mode at startup */
	public static boolean on = false;
	
	public static void print(String msg) {
		if (on) {
			System.out.println(msg);
		}
	}
	
}
