/*
 * Analyses records held in memory. The root task gets the workspace and cached chunks by request
 * name, loading them through ChunkLoadTask when the cache has none, and gives each selected chunk
 * part to a sub task. Each sub task decodes its rows with one reused reader and record, adds them
 * to its own result, and mergeAll folds these into the root result.
 */
package meldevex.analysis.task;

import meldevex.analy.io.DataCache;
import meldevex.analy.io.DataChunk;
import meldevex.analy.io.ByteArrayReader;
import meldevex.analy.scope.IndexScope;
import meldevex.analysis.DataRecord;
import meldevex.analysis.QueryResult;
import meldevex.analysis.WorkspaceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 按缓存的数据块分析：记录取自DataCache中以请求名缓存的数据块（没有时先由ChunkLoadTask载入），
 * 按请求的记录区间截取，每块由一个子任务逐行读出并累加到结果集。
 */
public class ChunkAnalyseTask extends AnalyseTask {
	private static final long serialVersionUID = 1L;

	private DataChunk chunk;

	public ChunkAnalyseTask(boolean root) {
		super(root);
	}

	@Override
	protected QueryResult compute() {
		if (root) {
			workspace = WorkspaceRegistry.getInstance().get(request.getName());
			List<DataChunk> chunks = DataCache.getInstance().getBlocks(request.getName());
			if (chunks == null) {
				ChunkLoadTask load = new ChunkLoadTask(true);
				load.setRequest(request);
				// The load also stores the chunks in DataCache, so later requests with the same
				// name skip loading.
				chunks = load.invoke();
			}

			List<ChunkAnalyseTask> tasks = new ArrayList<ChunkAnalyseTask>();
			for (DataChunk chunk : selectChunks(chunks)) {
				ChunkAnalyseTask task = new ChunkAnalyseTask(false);
				task.chunk = chunk;
				tasks.add(task);
			}
			return mergeAll(tasks);
		}

		QueryResult result = newResult();
		ByteArrayReader reader = new ByteArrayReader();
		DataRecord record = newRecord();
		// Rows index chunk.getData(); the position passed on is the record's absolute number, the
		// chunk's info start plus the row.
		for (int row = chunk.getStart(); row < chunk.getEnd(); row++) {
			reader.setBytes(chunk.getData()[row]);
			record.readFrom(reader);
			analyse(result, record, chunk.getInfo().getPath(), chunk.getInfo().getStart() + row);
		}
		return result;
	}

	/**
	 * All chunks when the request has no blocks; otherwise the part of each chunk inside each
	 * selected scope of the same file.
	 */
	private List<DataChunk> selectChunks(List<DataChunk> chunks) {
		List<IndexScope> scopes = selectScopes(request);
		if (scopes == null)
			return chunks;

		List<DataChunk> parts = new ArrayList<DataChunk>();
		for (DataChunk chunk : chunks) {
			for (IndexScope scope : scopes) {
				long begin = Math.max(chunk.getAbsoluteStart(), scope.getBegin());
				long end = Math.min(chunk.getAbsoluteEnd(), scope.getEnd());
				// Store ids are compared with file paths, matching the store id analyse records.
				// Both bounds are turned back into offsets from the chunk's first record: for a
				// chunk whose absolute and info starts are 65536, a scope from 70000 to 80000
				// slices rows 4464 to 14464.
				if (scope.getStoreId().equals(chunk.getInfo().getPath()) && begin < end)
					parts.add(chunk.slice((int) (begin - chunk.getInfo().getStart()), (int) (end - chunk.getInfo().getStart())));
			}
		}
		return parts;
	}
}
