package meldevex.common;

/**
  * <p><b>用途：</b></p><p>把一对整数(x, y)合成一个long编号</p>
  * x takes the high 32 bits and y the low 32 bits, so every int pair has its own id.
  */
public class SmartIdL {
	
	public long getId(int x, int y) {
		return ((long) x << 32) | (y & 0xFFFFFFFFL);
	}
	
	public int getX(long id) {
		return (int) (id >> 32);
	}
	
	public int getY(long id) {
		return (int) id;
	}
	
}
