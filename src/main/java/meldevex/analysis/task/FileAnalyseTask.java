/*
 * The root task gets the named workspace, limits its data blocks to the request's record scopes
 * and gives each block to a sub task; mergeAll combines their results. A sub task maps only its
 * block's byte range of the file read-only and reads the fixed-size records one after another.
 */
package meldevex.analysis.task;

import meldevex.analy.io.ByteReader;
import meldevex.analy.io.DataBlock;
import meldevex.analysis.DataRecord;
import meldevex.analysis.QueryResult;
import meldevex.analysis.WorkspaceRegistry;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * 按数据文件分析：每个数据块由一个子任务映射其文件区间，逐条读出记录并累加到结果集。
 */
public class FileAnalyseTask extends AnalyseTask {
	private static final long serialVersionUID = 1L;

	private DataBlock block;

	public FileAnalyseTask(boolean root) {
		super(root);
	}

	@Override
	protected QueryResult compute() {
		if (root) {
			workspace = WorkspaceRegistry.getInstance().get(request.getName());
			List<FileAnalyseTask> tasks = new ArrayList<FileAnalyseTask>();
			for (DataBlock block : selectBlocks(workspace, request)) {
				FileAnalyseTask task = new FileAnalyseTask(false);
				task.block = block;
				tasks.add(task);
			}
			return mergeAll(tasks);
		}

		QueryResult result = newResult();
		int count = block.getBlockCount();
		// An empty block returns its empty result without opening the file.
		if (count <= 0)
			return result;

		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(block.getPath(), "r");
			ByteReader reader = new ByteReader(file.getChannel().map(FileChannel.MapMode.READ_ONLY,
					block.getStart() * block.getBlockSize(), (long) count * block.getBlockSize()));
			DataRecord record = newRecord();
			for (int i = 0; i < count; i++) {
				record.readFrom(reader);
				// The position is absolute: the block start plus the record's index within the
				// mapping.
				analyse(result, record, block.getPath(), block.getStart() + i);
			}
		} catch (IOException e) {
			throw new RuntimeException("read error: " + block.getPath(), e);
		} finally {
			try {
				file.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
}
