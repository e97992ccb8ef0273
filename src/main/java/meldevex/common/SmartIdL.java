package meldevex.common;

/**
  * <p><b>用途：</b></p><p>把一对整数(x, y)合成一个long编号</p>
  * <p>x占高32位，y占低32位，每对int都有各自的编号。</p>
  */
public class SmartIdL {
	
	public long getId(int x, int y) {
		// Masking y keeps a negative y from sign-extending over x's 32 bits.
		return ((long) x << 32) | (y & 0xFFFFFFFFL);
	}
	
	public int getX(long id) {
		// The arithmetic shift brings back a negative x with its sign.
		return (int) (id >> 32);
	}
	
	public int getY(long id) {
		return (int) id;
	}
	
}
