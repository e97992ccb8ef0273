/*
 * Starts the web program once from the test webapp.xml and drives it over HTTP with WebServer
 * clients. The tests cover a signed-in guest's rights, the headers and refusals of the
 * request_response plugin, the routes of TestModule, a restart of Meldevex that keeps its plugins,
 * and the ids of the built-in plugins. All tests share the one server started in start and stopped
 * in stop.
 */
package meldevex.core.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import meldevex.core.webapp.plugin.Plugin;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web program with a test config: rights of the sign-in strategy, the request_response
 * plugin and a module plugin.
 */
public class PluginsTest {

	private static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer(WebServer.resource("/meldevex/core/webapp/webapp.xml")).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void rights() throws Exception {
		WebServer.Client guest = server.login("guest", "guest123");
		// The guest may not reach /mod/hidden and gets the text Access Error, while the index page
		// still offers a logout link.
		assertEquals("Access Error", guest.get("/mod/hidden"));
		assertTrue(guest.get("/index").contains("/logout"));
	}

	@Test
	public void requestResponsePlugin() throws Exception {
		WebServer.Client client = server.client();
		client.get("/login");
		assertEquals("on", client.conn.getHeaderField("X-Meldevex-Test"));
		assertEquals("", client.send("PUT", "/login", null, null));
		assertEquals("", client.send("GET", "/login", null, Collections.singletonMap("Referer", "http://other.example/")));
		assertTrue(client.send("GET", "/login", null, Collections.singletonMap("Referer", "http://127.0.0.1/x")).contains("passowrd"));
	}

	@Test
	public void modulePlugin() throws Exception {
		WebServer.Client client = server.client();
		// The true shows TestModule's onStart ran before the request.
		assertEquals("hello true", client.get("/mod/free/hello"));
		assertEquals(200, client.status);
		// an action's error without a message is still answered as text
		client.get("/mod/free/fail");
		assertEquals(200, client.status);
		assertTrue(client.contentType, client.contentType.startsWith("text/plain"));
		client.get("/mod/hello");
		// /mod/hello is not under /mod/free, so a client not signed in is redirected to the login
		// page.
		assertTrue(client.location.endsWith("/login"));
	}

	@Test
	public void startedAgainAfterAStop() throws Exception {
		ServletContext context = Meldevex.getServletContext();
		int plugins = Meldevex.getPlugins().size();
		Meldevex.stop();
		// Started again on the same servlet context, the plugin count matches and the module still
		// answers.
		Meldevex.start(context, Collections.<String, String>emptyMap());
		assertEquals(plugins, Meldevex.getPlugins().size());
		assertEquals("hello true", server.client().get("/mod/free/hello"));
	}

	@Test
	public void builtInPluginIds() {
		List<String> ids = new ArrayList<>();
		for (Plugin plugin : Meldevex.getPlugins()) {
			// Each plugin must carry a config; the class name is the failure message.
			assertNotNull(plugin.getClass().getName(), plugin.getConfig());
			ids.add(plugin.getId());
		}
		// the config has no clmt element, so TempletPlugin's config is one whose @Init never ran
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("meldevex_auth", "meldevex_req_resp")));
	}

}
