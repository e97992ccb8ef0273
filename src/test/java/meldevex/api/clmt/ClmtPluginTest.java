/*
 * Integration tests of ClmtPlugin, started once for the class, through TemplateRenderer and the
 * plugin's static entry points. They cover output targets, library references, the component
 * cache, modules loaded from a folder or compiled on the fly, nested calls, structure listing, API
 * docs and refresh after a file edit. The plugin, loader, module registry and config are static
 * and shared by all tests. Any test that changes them (unloading a module, turning docs off,
 * editing a file) restores them in finally. errorOf turns an expected RuntimeException into its
 * message for comparison.
 */
package meldevex.api.clmt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import meldevex.core.api.ApiDoc;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.clmt.ModuleLoader;
import meldevex.core.clmt.ModuleRegistry;
import meldevex.core.expr.ScriptContext;
import meldevex.core.io.ModelCodec;
import meldevex.core.service.ServiceHub;
import meldevex.core.service.ServiceHub.ServiceRegistry;
import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.clmt.TempletManager;

/**
 * Templets of src/test/resources/meldevex/api/clmt/templets, run through ClmtPlugin. The licence
 * check refuses here: ScriptContext.getOrCreateInstance gives the renderer no context, and
 * ParameterComponent.setValue stores no value, so the renders below run in a context of their own
 * and every parameter stays null.
 */
public class ClmtPluginTest {

	@BeforeClass
	public static void start() {
		// The loader, and with it the templet root, is installed only by the first start.
		Templet.setLoader(null);
		ClmtPlugin.start("meldevex/api/clmt/clmt.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the plugin, then Meldevex, and clears the loader so that a later start installs a
		// new one.
		ClmtPlugin.stop();
		Meldevex.stop();
		Templet.setLoader(null);
		// Meldevex keeps the config path and TempletManager the templet root of the last start;
		// later starts that name none expect the defaults.
		setStatic(Meldevex.class, "configPath", "/WEB-INF/meldevex/meldevex.xml");
		setStatic(TempletManager.class, "rootPath", "/WEB-INF/clmt/");
	}

	/**
	 * Writes a private static field by reflection; this works only on fields that are not final.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Fixed inputs plus a target that picks the outputs to run (null runs them all); each call
	 * loads "order" through the installed loader.
	 */
	private static Map<String, Object> render(String target, ScriptContext ctx) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("price", 3);
		data.put("day", "20200801");
		data.put("phone", "13800000000");
		data.put("target", target);
		return new TemplateRenderer().render((Templet) Templet.getLoader().loadTemplet("order"), data, ctx);
	}

	@Test
	public void templetRendersItsOutputs() {
		// without a target all outputs run, and contact stops the run: its required phone is null
		assertEquals("参数phone不能为空", errorOf(() -> render(null, new ScriptContext())));
		// base = nvl(price, 0) * 2 with price refused, bonus = 5 from lib/parts, extra skipped
		ScriptContext ctx = new ScriptContext();
		Map<String, Object> result = render("total,label,extra", ctx);
		Map<String, Object> expected = new LinkedHashMap<String, Object>();
		expected.put("total", 6);
		expected.put("label", "big");
		// A target that is skipped still shows as a key with null. Map equality ignores order, so
		// only keys and values are compared.
		expected.put("extra", null);
		assertEquals(expected, result);
		assertTrue(ctx.hasFlag("extra"));
		// a request gives its parameters, here only the target
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "target".equals(args[0]) ? new String[] { "label" } : null);
		result = new TemplateRenderer().render((Templet) Templet.getLoader().loadTemplet("order"), request, new ScriptContext());
		// Only the label output is rendered.
		assertEquals(Arrays.asList("label"), Arrays.asList(result.keySet().toArray()));
		// An unknown target is an error, not an empty result.
		assertEquals("模版中没有调用目标 [none]", errorOf(() -> render("none", new ScriptContext())));
		// ref_code is the required parameter code of lib/parts, under the referring name
		assertEquals("参数ref_code不能为空", errorOf(() -> render("coded", new ScriptContext())));
	}

	@Test
	public void libraryNodeReferencedTwice() {
		Templet templet = (Templet) Templet.getLoader().loadTemplet("twice");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("target", "firstTax,secondTax");
		Map<String, Object> result = new TemplateRenderer().render(templet, data, new ScriptContext());
		// Both outputs reference the same library node, and each gets 5.
		assertEquals(5, result.get("firstTax"));
		assertEquals(5, result.get("secondTax"));
		data.put("target", "coded");
		// As with ref_code, the error names the parameter by the referring name.
		assertEquals("参数secondCode不能为空", errorOf(() -> new TemplateRenderer().render(templet, data, new ScriptContext())));
	}

	/**
	 * A new instance of the service registered under the name, or null.
	 */
	@SuppressWarnings("unchecked")
	private static IService service(ServiceRegistry registry, String name) throws Exception {
		// Reads the registry's private map from name to class and builds a new instance each time,
		// so no state carries between uses.
		Field field = ServiceRegistry.class.getDeclaredField("services");
		field.setAccessible(true);
		Class<? extends IService> type = ((Map<String, Class<? extends IService>>) field.get(registry)).get(name);
		return type != null ? type.getDeclaredConstructor().newInstance() : null;
	}

	@Test
	public void cachedComponentKeepsItsValueUntilClearCache() throws Exception {
		Object code = render("code", new ScriptContext()).get("code");
		// Two renders with separate contexts give the same code, so the value outlives a context
		// until the cache under order.stamp is cleared.
		assertEquals(code, render("code", new ScriptContext()).get("code"));
		IService clearCache = service(ServiceHub.getOperationRegistry(), "Clmt.clearCache");
		clearCache.call("order.stamp");
		assertNotEquals(code, render("code", new ScriptContext()).get("code"));
		// An unknown key fails with a message that names it.
		assertEquals("can not clear cache: order.none", errorOf(() -> clearCache.call("order.none")));
	}

	@Test
	public void moduleAddsFunctionsAndResourcesUntilUnloaded() throws Exception {
		Templet templet = (Templet) Templet.getLoader().loadTemplet("module");
		Map<String, Object> result = new TemplateRenderer().render(templet, null, new ScriptContext());
		assertEquals(42, result.get("twice"));
		assertEquals("hello bob", result.get("hello"));
		assertEquals("A2", result.get("shout"));
		// the module's service, called as $ext:[name].$run(...)
		assertEquals("clear cache [order.stamp] finished", result.get("cleared"));
		// Unloading mx removes its service and makes the templet fail naming mx; loading it back
		// in finally keeps it for the other tests.
		ModuleLoader loader = ModuleRegistry.getInstance().findModule("mx");
		loader.unload();
		try {
			assertNull(service(ServiceHub.getOperationRegistry(), "[mx] : clear"));
			String error = errorOf(() -> new TemplateRenderer().render(
					(Templet) Templet.getLoader().loadTemplet("module"), null, new ScriptContext()));
			assertTrue(error, error.contains("mx"));
		} finally {
			loader.load();
		}
	}

	@Test
	public void moduleWithClassesAndNoLibAddsItsFunctions() throws Exception {
		// jx's function class is compiled into its java/classes only
		File dir = new File("target/modules/jx");
		File classes = new File(dir, "java/classes");
		classes.mkdirs();
		File source = new File(dir, "Triple.java");
		Files.write(source.toPath(), ("public class Triple extends meldevex.api.clmt.ClmtFunction { public Object run("
				+ "meldevex.api.clmt.FunctionArgumens args) { return 3 * (Integer) args.getArgument(0); } }").getBytes(StandardCharsets.UTF_8));
		String cp = new File(ClmtFunction.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// Compiles Triple against the classpath entry holding ClmtFunction; 0 means success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", classes.getPath(), source.getPath()));
		// index.clmm binds the function triple to the class Triple under the alias jx.
		Files.write(new File(dir, "index.clmm").toPath(), ("<module name=\"jx\" alias=\"jx\"><functions>"
				+ "<function_def name=\"triple\" class=\"Triple\"/></functions></module>").getBytes(StandardCharsets.UTF_8));
		ModuleRegistry.getInstance().loadModules("@:" + dir.getParentFile().getAbsolutePath() + "/", null);
		try {
			String xml = "<templet><target><outputs><variable name=\"t\" assignment=\"=jx.triple(2)\"/></outputs></target></templet>";
			Templet templet = ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Templet.class, "clmt");
			// jx.triple(2) gives 3 · 2 = 6.
			assertEquals(6, new TemplateRenderer().render(templet, null, new ScriptContext()).get("t"));
		} finally {
			// Unloading in finally keeps jx out of the other tests even if the assert fails.
			ModuleRegistry.getInstance().findModule("jx").unload();
		}
	}

	@Test
	public void nestedClmtIsRefusedAndGivesTheCallerItsContextBack() {
		ScriptContext ctx = new ScriptContext();
		String error = errorOf(() -> new TemplateRenderer().render(
				(Templet) Templet.getLoader().loadTemplet("nested"), null, ctx));
		// The inner clmt() refusal surfaces as the outer error, and afterwards the caller's own
		// context is current again.
		assertTrue(error, error.contains("clmt()函数执行异常, 模板 order 运行错误"));
		assertSame(ctx, ScriptContext.getCurrent());
	}

	@Test
	public void executeClmtIsRefusedWithoutAContext() {
		// the licence check failed, so there is no context to render in
		assertNull(ScriptContext.getOrCreateInstance());
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("target", "total");
		// Both entry points are tried; each must throw NullPointerException, and a result fails
		// the test.
		for (int i = 0; i < 2; i++) {
			try {
				Object result = i == 0 ? ClmtPlugin.executeClmt("order", data) : ClmtPlugin.executeClmt2("order", data);
				fail("rendered without a context: " + result);
			} catch (NullPointerException e) {
				// getOrCreateInstance gave null
			}
		}
	}

	@Test
	public void structureListsParamsOutputsAndActions() {
		ClmtStructure s = ClmtPlugin.getClmtStructure("order");
		// Names come in declaration order, with ref_code brought in from lib/parts.
		assertArrayEquals(new String[] { "price", "day", "phone", "ref_code" }, s.getParamNames());
		assertArrayEquals(new String[] { "total", "label", "extra", "contact", "code", "coded" }, s.getOutputNames());
		assertArrayEquals(new String[] { "save" }, s.getActionNames());
	}

	@Test
	public void docsShowTheCommentsOnlyWhenDocIsOn() {
		String html = ClmtPlugin.viewDoc("order", "http://127.0.0.1/api", "clmt");
		// The link is the base url, then the path, then the templet name.
		assertTrue(html, html.contains("访问接口: http://127.0.0.1/api/clmt/order"));
		assertTrue(html, html.contains("订单金额接口") && html.contains("单价为空时按10计"));
		assertTrue(html, html.contains("不能为空;&nbsp;格式校验:&nbsp;手机号"));
		String list = ClmtPlugin.viewDocList(new String[] { "order", "missing" }, "/api", "doc", "clmt");
		// A known name links to base/path/name but shows base/docPath/name with the templet title;
		// an unknown name is listed as plain text.
		assertTrue(list, list.contains("<a href=\"/api/clmt/order\">/api/doc/order&nbsp;(订单金额接口)</a>"));
		assertTrue(list, list.contains("<p>missing</p>"));
		// a templet whose target has a null parameter list, as a JSON templet may give
		String json = "{\"target\":{\"params\":null,\"outputs\":[{\"name\":\"x\",\"_TYPE\":\"variable\"}],\"_TYPE\":\"group\"},\"_TYPE\":\"templet\"}";
		html = new ApiDoc("/clmt/x", (Templet) ModelCodec.parseJson(json, "clmt")).toHtml();
		assertTrue(html, html.contains("<p>参数: 无</p>"));
		// With doc off, both views give null; the shared config is restored in finally.
		Meldevex.getConfig().clmt.doc = false;
		try {
			assertNull(ClmtPlugin.viewDoc("order", "/api", "clmt"));
			assertNull(ClmtPlugin.viewDocList(new String[] { "order" }, "/api", "doc", "clmt"));
		} finally {
			Meldevex.getConfig().clmt.doc = true;
		}
	}

	@Test
	public void refreshClmtReadsAnEditedFileAgain() throws Exception {
		// Found from order.clmt's location, so the new file sits beside the other templets.
		File dir = new File(ClmtPluginTest.class.getResource("/meldevex/api/clmt/templets/order.clmt").toURI()).getParentFile();
		File file = new File(dir, "refreshed.clmt");
		String xml = "<templet><target><outputs><variable name=\"NAME\" assignment=\"=1\"/></outputs></target></templet>";
		try {
			Files.write(file.toPath(), xml.replace("NAME", "first").getBytes(StandardCharsets.UTF_8));
			assertEquals("first", ClmtPlugin.getClmtStructure("refreshed").getOutputNames()[0]);
			Files.write(file.toPath(), xml.replace("NAME", "second").getBytes(StandardCharsets.UTF_8));
			// The edit is not seen yet: the parsed templet is kept until refreshClmt.
			assertEquals("first", ClmtPlugin.getClmtStructure("refreshed").getOutputNames()[0]);
			ClmtPlugin.refreshClmt("refreshed");
			assertEquals("second", ClmtPlugin.getClmtStructure("refreshed").getOutputNames()[0]);
			// the same through the Clmt.refreshClmt operation, called from a templet
			Files.write(file.toPath(), xml.replace("NAME", "third").getBytes(StandardCharsets.UTF_8));
			// The refresh templet triggers the refresh of "refreshed" and returns the operation's
			// tip.
			assertEquals("refresh clmt [refreshed] finished", new TemplateRenderer().render(
					(Templet) Templet.getLoader().loadTemplet("refresh"), null, new ScriptContext()).get("tip"));
			assertEquals("third", ClmtPlugin.getClmtStructure("refreshed").getOutputNames()[0]);
		} finally {
			// Deleting and refreshing leaves no stale templet for later runs.
			file.delete();
			ClmtPlugin.refreshClmt("refreshed");
		}
	}

	/**
	 * Only a RuntimeException is caught; if nothing is thrown, the AssertionError passes through
	 * to fail the test.
	 */
	private static String errorOf(Runnable run) {
		try {
			run.run();
		} catch (RuntimeException e) {
			return e.getMessage();
		}
		throw new AssertionError("no error");
	}
}
