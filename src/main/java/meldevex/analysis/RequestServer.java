/*
 * Accepts socket connections and handles them one at a time on the calling thread, running each
 * message as a query whose result is dropped. execute can also be called directly: it prepares the
 * request, runs the fork-join task its mode selects in a new pool and returns that task's result.
 */
package meldevex.analysis;

import meldevex.analy.io.DataChunk;
import meldevex.analysis.task.ChunkAnalyseTask;
import meldevex.analysis.task.ChunkLoadTask;
import meldevex.analysis.task.FileAnalyseTask;
import meldevex.common.StrKit;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

public class RequestServer {

	public static int DEFAULT_PORT = 51606;

	private int port;

	public RequestServer() {
		port = DEFAULT_PORT;
	}

	public RequestServer(int port) {
		this.port = port;
	}

	/**
	 * start the service
	 */
	public void serve() throws IOException {
		ServerSocket ssck = null;
		try {
			ssck = new ServerSocket(this.port);
			Socket sck = null;
			// The loop ends only by an exception, which closes the server socket; a failing
			// handler does not stop it, since handleSocket catches everything.
			while (true) {
				sck = ssck.accept();
				handleSocket(sck);
				sck.close();
			}
		} finally {
			try {
				ssck.close();
			} catch (Exception ex) {
			}
		}
	}

	private void handleSocket(Socket sck) {
		try {
			byte[] buffer = new byte[1024];
			// One read of at most 1024 bytes is taken as the whole message; at end of stream read
			// returns -1 and the allocation throws, which is printed.
			int cnt = sck.getInputStream().read(buffer);
			byte[] message = new byte[cnt];
			System.arraycopy(buffer, 0, message, 0, cnt);

			String line = new String(message);

			QueryRequest request = parseRequest(line);
			execute(request);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * split the text line into parts; the returned request is always a new, empty one
	 */
	private QueryRequest parseRequest(String line) {
		if (StrKit.notBlank(line)) {
			String[] parts = line.split(";");
			if (parts.length > 1) {
				String name = parts[0];
				String values = parts[1];
			}
		}
		return new QueryRequest();
	}

	/**
	 * execute query request
	 */
	public QueryResult execute(QueryRequest request) {
		// prepare merges each block's scopes and collects grid columns into flatCells with start
		// indexes before any task runs.
		request.prepare();
		QueryResult result = null;

		switch (request.getMode()) {
			// List mode returns null, as does any unknown mode.
			case QueryRequest.MODE_LIST:
				runListTask(request);
				break;
			case QueryRequest.MODE_FILTER:
				result = runBlockTask(request);
				break;
			case QueryRequest.MODE_CELL:
				result = runCellTask(request);
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * execute the ChunkLoadTask
	 */
	private List<DataChunk> runListTask(QueryRequest request) {
		ForkJoinPool pool = new ForkJoinPool();
		ChunkLoadTask task = new ChunkLoadTask(true);
		task.setRequest(request);

		return pool.invoke(task);
	}

	/**
	 * execute the ChunkAnalyseTask
	 */
	private QueryResult runBlockTask(QueryRequest request) {
		ForkJoinPool pool = new ForkJoinPool();
		ChunkAnalyseTask task = new ChunkAnalyseTask(true);
		task.setRequest(request);

		return pool.invoke(task);
	}

	private QueryResult runCellTask(QueryRequest request) {
		ForkJoinPool pool = new ForkJoinPool();
		FileAnalyseTask task = new FileAnalyseTask(true);
		task.setRequest(request);

		return pool.invoke(task);
	}
}
