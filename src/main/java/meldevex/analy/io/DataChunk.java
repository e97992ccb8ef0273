/*
 * Holds rows of byte arrays tied to a DataBlock set with setInfo, plus a window from start to end
 * over those rows. That window is measured relative to the block's start. slice makes views that
 * share the same data array and info, so rows written through one chunk are seen by all its
 * slices.
 */
package meldevex.analy.io;

import java.io.Serializable;

public class DataChunk implements Serializable{
	private static final long serialVersionUID = 1L;
	private DataBlock info;
	private byte[][] data;
	private int size;
	private int start = 0;
	private int end = -1;
	
	public DataChunk(int size) {
		this.size = size;
		this.data = new byte[size][];
		this.end = size;
	}
	
	private DataChunk(){}

	public DataBlock getInfo() {
		return info;
	}

	public void setInfo(DataBlock info) {
		this.info = info;
	}

	public byte[][] getData() {
		return data;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}
	
	/**
	 * Example: block start 200 and chunk start 5 give 205. If info was never set, this throws
	 * NullPointerException.
	 */
	public long getAbsoluteStart(){
		return this.info.getStart() + this.start;
	}
	
	public long getAbsoluteEnd(){
		return this.info.getStart() + this.end;
	}
	
	public DataChunk slice(int start,int end){
		DataChunk chunk = new DataChunk();
		chunk.info = this.info;
		chunk.size = this.size;
		chunk.data = this.data;
		chunk.start = start;
		chunk.end = end;
		return chunk;
	}
	
}
