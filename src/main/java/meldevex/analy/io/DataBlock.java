/*
 * Describes a file and a range of fixed-size blocks within it, counted as block indexes from start
 * to end. configure stores the path and block size and reads the file length. If end is still -1,
 * configure sets it to the number of whole blocks, because integer division drops a partial
 * trailing block. copy gives an independent descriptor so another range can be set on it.
 */
package meldevex.analy.io;

import java.io.FileInputStream;

public class DataBlock {
	private String path = "";
	private long length;
	private int blockSize;
	private long start = 0;
	private long end = -1;
	
	public String getPath() {
		return path;
	}
	
	public void configure(String path,int bSize){
		this.path = path;
		this.blockSize = bSize;
		this.readLength();
		if((this.length > 0) && (this.end == -1)){
			this.end = this.length / bSize;
		}
	}
	
	public String describe(){
		return this.path + ":" + this.start + "," + this.end;
	}
	
	public long getStart() {
		return start;
	}
	public void setStart(long start) {
		this.start = start;
	}
	public long getEnd() {
		return end;
	}
	public void setEnd(long end) {
		this.end = end;
	}
	public int getBlockSize() {
		return blockSize;
	}
	
	public int getBlockCount(){
		long en = this.end;
		// Clamps an end that runs past the file: length 1000, blockSize 100 and end 12 give 1200 >
		// 1000, so en becomes 10; with start 3 the count is 7.
		if((this.end * this.blockSize) > this.length){
			en = this.length / this.blockSize;
		}
		return (int)(en - this.start);
	}
	
	private void readLength(){
		FileInputStream in = null;
		try{
			in = new FileInputStream(this.path);
			this.length = in.getChannel().size();
			in.close();
		}catch(Exception e){
			try{ in.close(); }catch(Exception e1){}
			throw new RuntimeException("read error: " + this.path, e);
		}
	}

	public long getLength() {
		return length;
	}
	
	public DataBlock copy(){
		DataBlock block = new DataBlock();
		block.path = this.path;
		block.length = this.length;
		block.blockSize = this.blockSize;
		block.start = this.start;
		block.end = this.end;
		return block;
	}
	
}
