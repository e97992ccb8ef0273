package meldevex.core.webapp;

import meldevex.platform.develop.JettyServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Test fixture: the web app of src/main/webapp copied to a temporary folder with a test config,
 * served by JettyServer on a free port of 127.0.0.1, and a client with a cookie jar.
 */
public class WebServer {

	public final File dir;
	public final int port;
	/**
	 * Set only by start(), so stop() needs start() to have run first.
	 */
	private JettyServer server;

	/**
	 * @param config the meldevex.xml to use (null keeps the one of src/main/webapp)
	 */
	public WebServer(String config) throws IOException {
		dir = Files.createTempDirectory("meldevex-web").toFile();
		Path src = Paths.get("src/main/webapp");
		try (Stream<Path> paths = Files.walk(src)) {
			// Files.walk yields each folder before its contents, so createDirectories runs before
			// any file is copied into it; the root itself resolves to dir.
			for (Path p : (Iterable<Path>) paths::iterator) {
				// For example, src/main/webapp/WEB-INF/web.xml becomes dir/WEB-INF/web.xml.
				Path to = dir.toPath().resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		if (config != null) {
			// Written after the copy so it replaces the copied file; Files.write does not create
			// folders, so WEB-INF/meldevex must exist in the copied tree.
			Files.write(new File(dir, "WEB-INF/meldevex/meldevex.xml").toPath(), config.getBytes(StandardCharsets.UTF_8));
		}
		port = freePort();
	}

	public static int freePort() throws IOException {
		// Port 0 makes the system choose any free port; the socket is closed before returning, so
		// another process could take the port before Jetty binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static String resource(String name) throws IOException {
		// A name starting with "/" is looked up from the classpath root; a missing resource yields
		// null, so readAllBytes then throws.
		try (InputStream in = WebServer.class.getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public WebServer start() {
		server = new JettyServer(dir.getPath(), port, "/");
		server.start();
		// Start failures show up here as an exception instead of as later connection errors in the
		// tests.
		if (!server.isStarted()) {
			throw new IllegalStateException("server not started");
		}
		return this;
	}

	public void stop() throws IOException {
		server.stop();
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			// Reverse order puts deeper paths first (a/b/c before a/b), so files go before their
			// folders; a failed File.delete is ignored.
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	public Client client() {
		return new Client();
	}

	/**
	 * A client signed in through /dologin, with the captcha code Captcha keeps on the server.
	 */
	public Client login(String user, String password) throws IOException {
		Client client = new Client();
		client.post("/dologin", "user", user, "passowrd", password, "validatecode", client.captcha());
		// Success is only a 302 redirect to this server's root; for example, on port 8080 Location
		// must end with ":8080/". Any other outcome throws.
		if (client.status != 302 || !client.location.endsWith(":" + port + "/")) {
			throw new IllegalStateException("login failed");
		}
		return client;
	}

	public class Client {
		/**
		 * Insertion order is kept, so the Cookie header lists cookies in the order they were first
		 * received.
		 */
		public final Map<String, String> cookies = new LinkedHashMap<>();

		/** renders a captcha and gives its code as kept in the client's HttpSession */
		public String captcha() throws IOException {
			get("/validatecode");
			// Reaches Jetty's SessionHandler through the live servlet context, which works only
			// while the server runs in this JVM.
			SessionHandler sessions = ((ServletContextHandler) ((ContextHandler.Context) Meldevex.getServletContext()).getContextHandler()).getSessionHandler();
			// The JSESSIONID cookie was set by the /validatecode response; getId turns that cookie
			// value into the session id to look up.
			return sessions.getSession(sessions.getSessionIdManager().getId(cookies.get("JSESSIONID"))).getAttribute("_meldevex_captcha").toString();
		}

		/**
		 * status, location, contentType, bytes and conn describe only the last response, and each
		 * send overwrites them.
		 */
		public int status;
		public String location;
		public String contentType;
		public byte[] bytes;
		public HttpURLConnection conn;

		public String get(String url) throws IOException {
			return send("GET", url, null, null);
		}

		public String post(String url, String... params) throws IOException {
			StringBuilder sb = new StringBuilder();
			// params alternate name and value; only values are URL-encoded. For example, ("a", "x
			// y", "b", "1") gives "a=x+y&b=1".
			for (int i = 0; i < params.length; i += 2) {
				sb.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			return send("POST", url, sb.toString(), null);
		}

		public String send(String method, String url, String body, Map<String, String> headers) throws IOException {
			conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + url).openConnection();
			// Redirects are not followed, so callers see the 302 status and its Location.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			if (!cookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				// Builds a header such as "JSESSIONID=abc; _meldevex_session_id=xyz".
				cookies.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : "; ").append(k).append('=').append(v));
				conn.setRequestProperty("Cookie", sb.toString());
			}
			if (headers != null) {
				// Applied after the Cookie header, so a caller's header of the same name replaces
				// it.
				headers.forEach(conn::setRequestProperty);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream os = conn.getOutputStream()) {
					os.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			// getResponseCode sends the request and reads the status line.
			status = conn.getResponseCode();
			location = conn.getHeaderField("Location");
			contentType = conn.getContentType();
			List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
			if (setCookies != null) {
				for (String c : setCookies) {
					// Only the part before the first ';' is kept; for example, "JSESSIONID=abc;
					// Path=/" gives the name JSESSIONID and the value abc.
					String pair = c.split(";", 2)[0];
					int eq = pair.indexOf('=');
					String name = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
					// An empty value or Max-Age=0 means the server deleted the cookie, so it
					// leaves the jar.
					if (value.isEmpty() || c.toLowerCase().contains("max-age=0")) {
						cookies.remove(name);
					} else {
						cookies.put(name, value);
					}
				}
			}
			// For status 400 and above getInputStream throws, so the error stream is read; it may
			// be null when there is no body.
			InputStream in = (status >= 400 ? conn.getErrorStream() : conn.getInputStream());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				in.transferTo(out);
				in.close();
			}
			bytes = out.toByteArray();
			// Always decoded as UTF-8 whatever contentType says; the raw body stays in bytes.
			return new String(bytes, StandardCharsets.UTF_8);
		}
	}

}
