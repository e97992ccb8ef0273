/*
 * Writes an export's data into numbered chunk files under the workspace data directory. Each
 * openNext closes the current writer and opens the next file, named baseName.bas first and then
 * baseName_1.bas, baseName_2.bas and so on.
 */
package meldevex.core.export;

import meldevex.analy.io.BinaryWriter;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分块文件写入器。按序号依次建立数据块文件。
 */
class ChunkFile {
	BinaryWriter writer; // 数据文件写入器
	String fileName; // 块文件名
	int chunkIndex;
	String baseName; // 基础块文件名

	final RecordExporter owner;
	
	/**
	 * 构造新对象
	 * @param owner 所属导出器
	 * @param baseName 基础块文件名
	 */
	ChunkFile(RecordExporter owner, String baseName) {
		this.owner = owner;
		this.chunkIndex = 0;
		this.baseName = baseName;
	}
	
	void openNext() throws IOException {
		if (writer != null)
			writer.close();
		
		fileName = baseName + (chunkIndex > 0 ? "_" + chunkIndex : "") + ".bas";
		writer = new BinaryWriter(new FileOutputStream(owner.context.getDataDir() + fileName));
		chunkIndex++;
	}
}
