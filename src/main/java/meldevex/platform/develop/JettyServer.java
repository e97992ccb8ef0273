/*
 * Serves a web app directory from an embedded Jetty server. start creates the Server on the
 * configured port and hands it to a background thread, which configures a WebAppContext from the
 * directory's WEB-INF/web.xml, starts it and blocks in join. isStarted and isStopped poll every
 * 200 ms, up to 50 times, either for the server state or for stop having cleared the server field.
 */
package meldevex.platform.develop;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyServer {

	private String webAppDir;
	private int port;
	private String contextPath;
	Server server;

	private Map<String, Object> attributes = new HashMap<>();

	/**
	 * Starts the web app: [webAppDir [port [contextPath]]], by default src/main/webapp, 8080 and /.
	 */
	public static void main(String[] args) {
		// For args {"web", "9090"} this serves web on port 9090 at context path /. A non-numeric
		// port makes Integer.parseInt throw before anything starts.
		new JettyServer(args.length > 0 ? args[0] : "src/main/webapp", args.length > 1 ? Integer.parseInt(args[1]) : 8080,
				args.length > 2 ? args[2] : "/").start();
	}

	public JettyServer(String webAppDir, int port, String contextPath) {
		this.webAppDir = webAppDir;
		this.port = port;
		this.contextPath = contextPath;
	}

	private void startWebApp(Server server) {
		if (server == null) {
			server = new Server(port);
		}

		WebAppContext context = new WebAppContext();
		context.setDescriptor(webAppDir + "/WEB-INF/web.xml");
		context.setResourceBase(webAppDir);
		context.setContextPath(contextPath);
		// Classes are looked up in the launching classloader before the web app's own.
		context.setParentLoaderPriority(true);

		server.setHandler(context);

		try {
			server.start();
			// blocks the calling thread until the server stops
			server.join();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void start() {
		// Once a server exists, further calls do nothing until stop clears it.
		if (server == null) {
			server = new Server(port);

			new Thread() {
				@Override
				public void run() {
					startWebApp(server);
				}
			}.start();
		}
	}

	// waits up to 50 * 200 ms for the server to reach the STARTED state
	public boolean isStarted() {
		if (server == null) {
			return false;
		}
		try {
			for (int i = 0; i < 50; i++) {
				if ("STARTED".equals(server.getState())) {
					return true;
				} else if ("FAILED".equals(server.getState())) {
					return false;
				}
				Thread.sleep(200);
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public void stop() {
		try {
			server.stop();
		} catch (Exception ex) {

		}
		// isStopped waits for this cleared field, not for the Jetty state, and any exception from
		// stop is ignored.
		server = null;
	}

	public boolean isStopped() {
		try {
			for (int i = 0; i < 50; i++) {
				if (server == null) {
					return true;
				}
				Thread.sleep(200);
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public Object getAttribute(String key) {
		return this.attributes.get(key);
	}

	public void setAttribute(String key, Object object) {
		this.attributes.put(key, object);
	}
}
