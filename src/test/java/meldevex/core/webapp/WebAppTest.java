/*
 * Starts the shipped web program and checks its pages through WebServer clients, each with its own
 * session: the redirect to login, the image validation code, signing in and out, and the clmt
 * endpoints. A sign-in attempt needs a code from captcha on the same client, and a code is spent
 * once an attempt uses it.
 */
package meldevex.core.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web program of src/main/webapp as shipped, driven over HTTP.
 */
public class WebAppTest {

	private static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		// null selects the default program rather than a config resource.
		server = new WebServer(null).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void rootRedirectsToLogin() throws Exception {
		WebServer.Client client = server.client();
		client.get("/");
		assertEquals(302, client.status);
		assertTrue(client.location.endsWith("/login"));
		String page = client.get("/login");
		assertEquals(200, client.status);
		assertTrue(page.contains("name=\"passowrd\""));
		// The form names its password field passowrd and shows the image from /validatecode.
		assertTrue(page.contains("src=\"/validatecode\""));
	}

	@Test
	public void validateCode() throws Exception {
		WebServer.Client client = server.client();
		// captcha fetches the image and gives the code this client's session now holds.
		String code = client.captcha();
		assertEquals("image/png", client.contentType);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(client.bytes)));
		// The code is matched ignoring case, and a match answers code 1; a wrong code answers -1.
		assertTrue(client.get("/validatecode?code=" + code.toLowerCase()).matches("\\{\"code\":1[,}].*"));
		assertTrue(client.get("/validatecode?code=0000").contains("\"code\":-1"));
		// another client holds no code
		assertTrue(server.client().get("/validatecode?code=" + code).contains("\"code\":-1"));
	}

	@Test
	public void doLogin() throws Exception {
		WebServer.Client client = server.login("admin", "admin");
		assertTrue(client.get("/").contains("/logout"));

		WebServer.Client other = server.client();
		String code = other.captcha();
		// A known user with a wrong password and a valid code gets the form back with 200 and the
		// password error.
		String page = other.post("/dologin", "user", "admin", "passowrd", "wrong", "validatecode", code);
		assertEquals(200, other.status);
		assertTrue(page.contains("error_user_password"));
		page = other.post("/dologin", "user", "", "passowrd", "", "validatecode", other.captcha());
		assertTrue(page.contains("error_user_password"));
		// a wrong code, and a code already used
		page = other.post("/dologin", "user", "admin", "passowrd", "admin", "validatecode", "0000");
		assertTrue(page.contains("error_validate_code"));
		code = other.captcha();
		// This attempt fails on the password but uses up the code, so the right password with the
		// same code next is refused for the code.
		other.post("/dologin", "user", "admin", "passowrd", "wrong", "validatecode", code);
		page = other.post("/dologin", "user", "admin", "passowrd", "admin", "validatecode", code);
		assertTrue(page.contains("error_validate_code"));
		// /dologin takes POST only
		other.get("/dologin");
		assertEquals(405, other.status);
	}

	@Test
	public void indexLogoutQuit() throws Exception {
		WebServer.Client client = server.login("admin", "admin");
		assertTrue(client.get("/index").contains("/logout"));
		assertEquals(200, client.status);
		client.get("/logout");
		assertEquals(302, client.status);
		// Logging out redirects to the server root, and /index then redirects to login.
		assertTrue(client.location.endsWith(":" + server.port + "/"));
		client.get("/index");
		assertTrue(client.location.endsWith("/login"));
		assertTrue(client.get("/quit").contains("signed out"));
	}

	@Test
	public void clmtEndpoints() throws Exception {
		WebServer.Client client = server.login("admin", "admin");
		// the licence check leaves the renderer no script context here, so the
		// templet is loaded but refused
		assertTrue(client.get("/clmt/hello?name=web").contains("ScriptContext"));
		// The clmt answer carries a wildcard CORS origin header.
		assertEquals("*", client.conn.getHeaderField("Access-Control-Allow-Origin"));
		// An unknown templet name is echoed in brackets in the answer.
		assertTrue(client.get("/clmt/nosuch").contains("[nosuch]"));
		String doc = client.get("/clmt_doc/hello");
		assertTrue(client.contentType.startsWith("text/html"));
		assertTrue(doc.contains(">greeting<"));
		// Reload answers JSON whose returnTip names the templet; the CORS header is checked again
		// on this answer.
		assertTrue(client.get("/clmt_reload/hello").contains("\"returnTip\":\"clmt [hello] reload\""));
		assertEquals("*", client.conn.getHeaderField("Access-Control-Allow-Origin"));
	}

	@Test
	public void templetNameNeedingPercentEncoding() throws Exception {
		Path hello = new File(server.dir, "WEB-INF/clmt/hello.clmt").toPath();
		// The copy's name has a space, so the requests percent-encode it as %20 and the server
		// must decode it to find the file.
		Files.copy(hello, hello.resolveSibling("two words.clmt"));
		WebServer.Client client = server.login("admin", "admin");
		assertTrue(client.get("/clmt_doc/two%20words").contains(">greeting<"));
		assertTrue(client.get("/clmt/two%20words?name=web").contains("ScriptContext"));
	}

}
