/*
 * Boots the example Spring Boot application once per test, with chosen command-line properties,
 * and checks what the Clmt auto-configuration sets up: the clmtStartUp bean, the plugin's started
 * state, the data source shared with Db, and the HTTP answers of the clmt paths. start adds a free
 * port and clears the templet loader before each run. url and get read that port back from the
 * running web server. tearDown undoes the static state of ClmtPlugin, Meldevex, Db and Templet so
 * each test starts from scratch.
 */
package meldevex.api.clmt.springboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.sql.DataSource;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.core.api.Templet;
import meldevex.core.db.Db;
import meldevex.core.webapp.Meldevex;
import meldevex.example.springboot.ClmtBootApplication;

import org.junit.After;
import org.junit.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.web.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/** Starts the example application (meldevex.example.springboot) on a free port. */
public class ClmtAutoConfigTest {

	private ConfigurableApplicationContext ctx;

	@After
	public void tearDown() {
		// ctx stays null when SpringApplication.run threw, so this check keeps tearDown from
		// failing there and still lets the static resets below run.
		if (ctx != null) {
			ctx.close();
		}
		ClmtPlugin.stop();
		Meldevex.stop();
		Db.reLoadConfig();
		Templet.setLoader(null);
	}

	private void start(String... args) {
		// Copies the caller's arguments into an array one slot longer so the port setting goes
		// last; with no arguments the array holds only the port.
		String[] all = Arrays.copyOf(args, args.length + 1);
		// Port 0 makes the embedded server bind any free port, which url reads back through
		// getWebServer().getPort().
		all[args.length] = "--server.port=0";
		// the loader, and with it the templet root of the config, is installed only by the first start
		Templet.setLoader(null);
		ctx = SpringApplication.run(ClmtBootApplication.class, all);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + ((WebServerApplicationContext)ctx).getWebServer().getPort() + path;
	}

	private String get(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url(path)).openConnection();
		int status = conn.getResponseCode();
		// From status 400 on, HttpURLConnection throws from getInputStream, so the error stream is
		// read instead; that stream may be null, which gives an empty body.
		try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			// Gives status and body in one string, e.g. "200 <html>...", so a test can check both
			// with one assertion.
			return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private void assertStartedWithTheSpringDataSource() {
		assertEquals("meldevex.clmt", ctx.getBean("clmtStartUp"));
		assertTrue(ClmtPlugin.isStarted());
		// The "main" Db source must wrap the very DataSource bean that Spring created.
		assertSame(ctx.getBean(DataSource.class), Db.getDataSource("main").getDataSource());
	}

	@Test
	public void clmtStartUpStartsFromTheClasspath() {
		start();
		assertStartedWithTheSpringDataSource();
	}

	@Test
	public void clmtStartUpStartsFromAFilePath() throws Exception {
		File config = new File(getClass().getResource("/meldevex/example/springboot/meldevex.xml").toURI());
		start("--meldevex.config-file=" + config.getPath());
		assertStartedWithTheSpringDataSource();
	}

	@Test
	public void withoutConfigFileNothingStarts() {
		start("--meldevex.config-file=");
		// An empty config-file value leaves clmtStartUp as the empty string and the plugin
		// unstarted.
		assertEquals("", ctx.getBean("clmtStartUp"));
		assertFalse(ClmtPlugin.isStarted());
	}

	@Test
	public void clmtAnswersAsFarAsTheLicenceCheckLetsIt() throws IOException {
		start();
		// the licence check refuses here: the renderer gets no ScriptContext, and the request fails
		assertTrue(get("/clmt/hello").startsWith("500 "));
		assertEquals("200 {err:'请指定clmt模板路径'}", get("/clmt/"));
	}

	@Test
	public void clmtDocAnswersHtmlAndClmtReloadItsMessage() throws IOException {
		start();
		String doc = get("/clmt_doc/hello");
		// doc is passed as the message so a failure shows the whole response.
		assertTrue(doc, doc.startsWith("200 <html>") && doc.contains("访问接口: " + url("/clmt/hello")) && doc.contains("greeting"));
		assertEquals("200 {message:'clmt模板[hello]重新加载'}", get("/clmt_reload/hello"));
	}

	@Test
	public void withoutControllerPropertyThereIsNoClmtController() throws IOException {
		start("--meldevex.controller=false");
		assertTrue(ctx.getBeansOfType(ClmtController.class).isEmpty());
		// Without the controller bean nothing maps the path, so the server answers 404.
		assertTrue(get("/clmt/hello").startsWith("404 "));
	}

}
