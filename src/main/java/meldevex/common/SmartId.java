/*
 * Packs two non-negative ints into one int id by shifting x above a fixed number of low bits.
 */
package meldevex.common;

/**
  * <p><b>用途：</b></p><p>把一对非负整数(x, y)合成一个int编号</p>
  * <p>y占构造时给出的低位，x占其上的各位。</p>
  */
public class SmartId {
	
	private int bits;
	private int mask;
	
	public SmartId(int bits) {
		this.bits = bits;
		// For example, with bits 4 the mask is 15, getId(3, 5) gives 53, getX(53) gives 3 and
		// getY(53) gives 5.
		this.mask = (1 << bits) - 1;
	}
	
	public int getId(int x, int y) {
		// y must stay below 1 << bits, or its bits spill into x.
		return (x << bits) | y;
	}
	
	public int getX(int id) {
		return id >>> bits;
	}
	
	public int getY(int id) {
		return id & mask;
	}
	
}
