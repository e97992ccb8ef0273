package meldevex.analy.io;

import meldevex.common.BytesTrans;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes primitives in the BytesTrans layout that ByteReader and ByteArrayReader decode. Write order must
 * match the order those readers read in.
 */
public class BinaryWriter {
	private OutputStream out;
	
	public BinaryWriter(OutputStream out) {
		this.out = out;
	}

	public void writeByte(byte i) throws IOException{
		this.out.write(new byte[]{i});
	}
	
	public void writeInt(int i) throws IOException{
		this.out.write(BytesTrans.intToBytes(i));
	}
	
	public void writeShort(short i) throws IOException{
		this.out.write(BytesTrans.shortToBytes(i));
	}
	
	public void writeLong(long i) throws IOException{
		this.out.write(BytesTrans.longToBytes(i));
	}
	
	public void writeFloat(float i) throws IOException{
		this.out.write(BytesTrans.floatToBytes(i));
	}
	
	public void writeDouble(double i) throws IOException{
		this.out.write(BytesTrans.doubleToBytes(i));
	}
	
	/**
	 * Never throws. Any exception from closing the stream is discarded.
	 */
	public void close(){
		try{
			this.out.close();
		}catch(Exception e){}
	}
}
