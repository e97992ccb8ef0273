/*
 * Reads primitives from a memory-mapped buffer through the same DataReader calls as
 * ByteArrayReader, so either reader can decode data in the BytesTrans layout. Each call uses the
 * buffer's relative get(), which moves the buffer's own position. The caller therefore chooses the
 * start point by positioning the buffer before reading, and reads must follow the write order.
 * Multi-byte values are gathered into reused scratch arrays and converted by BytesTrans.
 */
package meldevex.analy.io;

import meldevex.api.analy.DataReader;
import meldevex.common.BytesTrans;

import java.nio.MappedByteBuffer;

public class ByteReader implements DataReader {
	private MappedByteBuffer buffer;
	private byte[] shortBytes = new byte[2];
	private byte[] intBytes = new byte[4];
	private byte[] longBytes = new byte[8];
	
	public ByteReader(MappedByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public byte readByte() {
		// Reading beyond the buffer's limit throws BufferUnderflowException.
		return this.buffer.get();
	}

	@Override
	public int readInt() {
		intBytes[0] = this.buffer.get();
		intBytes[1] = this.buffer.get();
		intBytes[2] = this.buffer.get();
		intBytes[3] = this.buffer.get();
		return BytesTrans.bytesToInt(this.intBytes);
	}

	@Override
	public short readShort() {
		shortBytes[0] = this.buffer.get();
		shortBytes[1] = this.buffer.get();
		return BytesTrans.bytesToShort(this.shortBytes);
	}

	@Override
	public long readLong() {
		longBytes[0] = this.buffer.get();
		longBytes[1] = this.buffer.get();
		longBytes[2] = this.buffer.get();
		longBytes[3] = this.buffer.get();
		longBytes[4] = this.buffer.get();
		longBytes[5] = this.buffer.get();
		longBytes[6] = this.buffer.get();
		longBytes[7] = this.buffer.get();
		return BytesTrans.bytesToLong(this.longBytes);
	}

	@Override
	public float readFloat() {
		// Floats share the 4-byte scratch array with ints, and doubles share the 8-byte one with
		// longs.
		intBytes[0] = this.buffer.get();
		intBytes[1] = this.buffer.get();
		intBytes[2] = this.buffer.get();
		intBytes[3] = this.buffer.get();
		return BytesTrans.bytesToFloat(this.intBytes);
	}

	@Override
	public double readDouble() {
		longBytes[0] = this.buffer.get();
		longBytes[1] = this.buffer.get();
		longBytes[2] = this.buffer.get();
		longBytes[3] = this.buffer.get();
		longBytes[4] = this.buffer.get();
		longBytes[5] = this.buffer.get();
		longBytes[6] = this.buffer.get();
		longBytes[7] = this.buffer.get();
		return BytesTrans.bytesToDouble(this.longBytes);
	}

}
