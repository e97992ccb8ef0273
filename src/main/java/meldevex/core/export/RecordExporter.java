package meldevex.core.export;

import meldevex.analysis.ModelWorkspace;
import meldevex.api.analy.RecordProvider;

import java.io.IOException;
import java.util.Map;

/**
 * 数据记录导出器。
 */
public class RecordExporter {
	ModelWorkspace context;
	private int chunkSize = 1024; // 块文件大小，单位M
	private String baseName;
	private RecordWriter writer; // 数据文件写入器
	private IndexRule rules[]; // 输出索引映射规则
	private IndexBuilder indexBuilder;
	
	/**
	 * 构造新对象
	 * @param context 数据模型
	 * @param baseName 基础块文件名
	 */
	public RecordExporter(ModelWorkspace context, String baseName) {
		this.context = context;
		this.baseName = baseName;
		this.writer = new RecordWriter(context.getModel());
	}
	
	/**
	 * 获取要分成的文件大小，单位M
	 * @return
	 */
	public int getChunkSize() {
		return chunkSize;
	}
	
	/**
	 * 设置以M为单位的文件大小
	 * @param chunkSize
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	
	/**
	 * 设置索引映射记录输出。
	 * @param rules 索引映射规则
	 */
	public void setRules(IndexRule... rules) {
		this.rules = rules;
		
		if (this.rules != null && this.rules.length > 0)
			indexBuilder = new IndexBuilder(context, this.rules);
	}
	
	/**
	 * 开始执行分批导入任务，包括写入数据记录及输出字段索引。
	 * 完成后关闭记录集。
	 * @param resp 记录集提供者
	 * @throws IOException
	 */
	public void export(RecordProvider resp) throws IOException {
		int recordCount = 0;
		// The result is records per chunk; for example, 1024 MB with 64-byte records gives
		// 16777216. The product and the count are longs, so a chunkSize of 2048 or more does not
		// overflow. A record larger than the chunk gives 0, and the modulo below then divides by
		// zero.
		long maxCount = (long) chunkSize * 1024 * 1024 / (context.getModel().getDataSize());
		
		ChunkFile chunk = new ChunkFile(this, baseName);
		
		int recordTotal = 0; 
		try {
			while (resp.hasNext()) {
				// The first record opens the first chunk, and a new chunk opens every maxCount
				// records.
				if (recordCount % maxCount == 0) {
					chunk.openNext();
					if (indexBuilder != null)
						indexBuilder.addKey(chunk.fileName, recordTotal);
					// recordTotal counts rows within the current chunk, not overall.
					recordTotal = 0;
				}
				
				Map<String, Object> values = resp.nextRecord();
				if (indexBuilder != null)
					indexBuilder.addRecord(values, recordTotal);
				writer.writeRecord(values, chunk.writer);

				recordCount++;
				recordTotal++;
			}
			
			// The last chunk's count closes the final ranges. With no records, no chunk is ever
			// opened and the writer stays null.
			if (indexBuilder != null)
				indexBuilder.flush(recordTotal);
		} finally {
			// The chunk and the records are closed also when a record fails.
			if (chunk.writer != null)
				chunk.writer.close();
			resp.close();
		}
	}
}
