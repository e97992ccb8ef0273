/*
 * Decodes primitives from an in-memory byte array through the DataReader interface, moving one
 * cursor forward by 1, 2, 4 or 8 bytes per call. Callers hand over the array with setBytes, which
 * rewinds the cursor to 0. They must then read fields in the same order and sizes they were
 * written. Each multi-byte read copies bytes into a reused scratch array and passes it to
 * BytesTrans for conversion.
 */
package meldevex.analy.io;

import meldevex.api.analy.DataReader;
import meldevex.common.BytesTrans;

public class ByteArrayReader implements DataReader {
	private byte[] bytes;
	private int position;
	/**
	 * Scratch arrays are reused by every call, so two threads reading through one instance at once
	 * would overwrite each other's bytes; floats reuse intBytes and doubles reuse longBytes.
	 */
	private byte[] shortBytes = new byte[2];
	private byte[] intBytes = new byte[4];
	private byte[] longBytes = new byte[8];
	
	public ByteArrayReader() {}
	
	/**
	 * Replacing the array always restarts reading at index 0, so one instance can decode many
	 * arrays in turn.
	 */
	public void setBytes(byte[] bytes){
		this.bytes = bytes;
		this.position = 0;
	}

	@Override
	public byte readByte() {
		// Reading past the end throws ArrayIndexOutOfBoundsException, and the cursor has already
		// moved by then.
		return this.bytes[this.position++];
	}

	@Override
	public int readInt() {
		intBytes[0] = this.bytes[this.position++];
		intBytes[1] = this.bytes[this.position++];
		intBytes[2] = this.bytes[this.position++];
		intBytes[3] = this.bytes[this.position++];
		return BytesTrans.bytesToInt(this.intBytes);
	}

	@Override
	public short readShort() {
		shortBytes[0] = this.bytes[this.position++];
		shortBytes[1] = this.bytes[this.position++];
		return BytesTrans.bytesToShort(this.shortBytes);
	}

	@Override
	public long readLong() {
		longBytes[0] = this.bytes[this.position++];
		longBytes[1] = this.bytes[this.position++];
		longBytes[2] = this.bytes[this.position++];
		longBytes[3] = this.bytes[this.position++];
		longBytes[4] = this.bytes[this.position++];
		longBytes[5] = this.bytes[this.position++];
		longBytes[6] = this.bytes[this.position++];
		longBytes[7] = this.bytes[this.position++];
		return BytesTrans.bytesToLong(this.longBytes);
	}

	@Override
	public float readFloat() {
		intBytes[0] = this.bytes[this.position++];
		intBytes[1] = this.bytes[this.position++];
		intBytes[2] = this.bytes[this.position++];
		intBytes[3] = this.bytes[this.position++];
		return BytesTrans.bytesToFloat(this.intBytes);
	}

	@Override
	public double readDouble() {
		longBytes[0] = this.bytes[this.position++];
		longBytes[1] = this.bytes[this.position++];
		longBytes[2] = this.bytes[this.position++];
		longBytes[3] = this.bytes[this.position++];
		longBytes[4] = this.bytes[this.position++];
		longBytes[5] = this.bytes[this.position++];
		longBytes[6] = this.bytes[this.position++];
		longBytes[7] = this.bytes[this.position++];
		return BytesTrans.bytesToDouble(this.longBytes);
	}

}
