/*
 * Each call reads the next value, so calls must follow the stored layout's order and types.
 */
package meldevex.api.analy;

/**
 * 数据清单读取器，按存储顺序依次读取数据项的原始值。
 */
public interface DataReader {

	public byte readByte();

	public short readShort();

	public int readInt();

	public long readLong();

	public float readFloat();

	public double readDouble();
}
