/*
 * Each conversion allocates or wraps a ByteBuffer, whose default order is big-endian, so each
 * to-bytes method round-trips with its matching from-bytes method.
 */
package meldevex.common;

import java.nio.ByteBuffer;

/**
  * <p><b>用途：</b></p><p>基本类型与字节数组的转换（大端序）</p>
  */
public class BytesTrans {
	
	public static byte[] intToBytes(int val) {
		return ByteBuffer.allocate(4).putInt(val).array();
	}
	
	public static byte[] shortToBytes(short val) {
		return ByteBuffer.allocate(2).putShort(val).array();
	}
	
	public static byte[] longToBytes(long val) {
		return ByteBuffer.allocate(8).putLong(val).array();
	}
	
	public static byte[] floatToBytes(float val) {
		return ByteBuffer.allocate(4).putFloat(val).array();
	}
	
	public static byte[] doubleToBytes(double val) {
		return ByteBuffer.allocate(8).putDouble(val).array();
	}
	
	/**
	 * Only the first 4 bytes are read; a shorter array throws BufferUnderflowException. For
	 * example, {0,0,1,0} gives 256.
	 */
	public static int bytesToInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}
	
	public static short bytesToShort(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getShort();
	}
	
	public static long bytesToLong(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getLong();
	}
	
	/**
	 * Reads the IEEE 754 bits of the first 4 bytes, as floatToBytes writes them.
	 */
	public static float bytesToFloat(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getFloat();
	}
	
	public static double bytesToDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getDouble();
	}
	
}
