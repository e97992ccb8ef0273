/*
 * The root task gives every data block of the named workspace to a sub task, gathers their chunks
 * in block order and caches the list under the request name. Each sub task reads its block's
 * fixed-size records from the file in order, one byte array per record, and cuts them into chunks
 * of up to CHUNK_ROWS rows.
 */
package meldevex.analysis.task;

import meldevex.analy.io.DataBlock;
import meldevex.analy.io.DataCache;
import meldevex.analy.io.DataChunk;
import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.QueryRequest;
import meldevex.analysis.WorkspaceRegistry;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

/**
 * 载入数据块：把请求所指模型的全部数据块的记录读入内存，每块最多CHUNK_ROWS行，
 * 并以请求名放入DataCache，供ChunkAnalyseTask按各请求的记录区间截取分析。
 */
public class ChunkLoadTask extends RecursiveTask<List<DataChunk>> {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and not final, so it can be changed at run time; a change only affects chunks loaded
	 * afterwards.
	 */
	public static int CHUNK_ROWS = 65536;

	private boolean root;
	private QueryRequest request;
	private DataBlock block;

	public ChunkLoadTask(boolean root) {
		this.root = root;
	}

	public void setRequest(QueryRequest request) {
		this.request = request;
	}

	@Override
	protected List<DataChunk> compute() {
		List<DataChunk> chunks = new ArrayList<DataChunk>();
		if (root) {
			ModelWorkspace workspace = WorkspaceRegistry.getInstance().get(request.getName());
			List<ChunkLoadTask> tasks = new ArrayList<ChunkLoadTask>();
			for (DataBlock block : workspace.getBases()) {
				ChunkLoadTask task = new ChunkLoadTask(false);
				task.block = block;
				tasks.add(task);
			}
			for (ChunkLoadTask task : invokeAll(tasks)) {
				chunks.addAll(task.join());
			}
			DataCache.getInstance().putBlocks(request.getName(), chunks);
			return chunks;
		}

		int count = block.getBlockCount();
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(block.getPath(), "r");
			// Records have a fixed size, so the block's first record begins at its start index
			// times the block size.
			file.seek(block.getStart() * block.getBlockSize());
			// With 150000 records this gives chunks of 65536, 65536 and 18928 rows, starting 0,
			// 65536 and 131072 records after the block start.
			for (int at = 0; at < count; at += CHUNK_ROWS) {
				DataChunk chunk = new DataChunk(Math.min(CHUNK_ROWS, count - at));
				// Each chunk gets its own copy of the block info, so its start and end describe
				// only its rows.
				DataBlock info = block.copy();
				info.setStart(block.getStart() + at);
				info.setEnd(info.getStart() + chunk.getSize());
				chunk.setInfo(info);
				for (int row = 0; row < chunk.getSize(); row++) {
					chunk.getData()[row] = new byte[block.getBlockSize()];
					file.readFully(chunk.getData()[row]);
				}
				chunks.add(chunk);
			}
		} catch (IOException e) {
			// compute cannot declare IOException, so it is rethrown unchecked with the file path
			// in the message.
			throw new RuntimeException("read error: " + block.getPath(), e);
		} finally {
			try {
				file.close();
			} catch (Exception e) {
			}
		}
		return chunks;
	}
}
