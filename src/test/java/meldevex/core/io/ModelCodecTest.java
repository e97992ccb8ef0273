/*
 * Checks ModelCodec, which reads XML and JSON into typed model objects and writes them back out as
 * JSON. The first test reads a full configuration resource into MeldevexConfig and checks nested
 * sections, defaults and the static settings that parsing sets, then restores two of those
 * settings in finally. Other tests show that broken input throws, that a JSON round trip keeps the
 * model type, and that @Model and @Prop classes declared here, including a subclass without its
 * own @Model, a Set field and an array of lists, are read and written.
 */
package meldevex.core.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;
import meldevex.core.cache.CacheConfig;
import meldevex.core.comment.Comment;
import meldevex.core.comment.Comments;
import meldevex.core.db.DbConfig;
import meldevex.core.webapp.MeldevexConfig;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.plugin.PluginConfig;

public class ModelCodecTest {

	@Test
	public void configFileGivesNestedConfigsWithDefaultsAndInit() {
		// Parsing the configuration writes these static fields, so their values are saved first
		// and put back in finally.
		boolean developMode = MeldevexSettings.developMode;
		String responseType = MeldevexSettings.defaultResponseType;
		try {
			InputStream is = getClass().getResourceAsStream("/kits/meldevex.xml");
			MeldevexConfig config = ModelCodec.parseXmlAs(is, MeldevexConfig.class, null);

			assertTrue(MeldevexSettings.developMode);
			assertEquals("json", MeldevexSettings.defaultResponseType);
			assertEquals("free_marker", MeldevexSettings.defaultViewType);

			assertEquals("./target/kits-meldevex.log", config.log.getFile());
			assertEquals("info", config.log.getLevel());
			// getConsole returns a Boolean object, so it is compared with Boolean.FALSE.
			assertEquals(Boolean.FALSE, config.log.getConsole());

			assertFalse(config.auth.accessControl);
			assertEquals(45, config.auth.sessionTimeout);
			assertTrue(config.auth.validateCode);
			assertEquals("meldevex_auth", config.auth.id);

			assertArrayEquals(new String[] { "GET", "POST" }, config.reqResp.getMethods());
			assertEquals("SAMEORIGIN", config.reqResp.getHeaders().get("X-Frame-Options"));

			assertTrue(config.clmt.doc);
			assertTrue(config.clmt.enabled);
			assertEquals("meldevex_clmt", config.clmt.id);
			assertEquals(Arrays.asList("base", "report"), config.clmt.modules);

			CacheConfig cache = config.cache;
			assertEquals(500, cache.getMaxElements());
			assertEquals(40001, cache.getListenerPort());
			assertEquals(6379, cache.getPort());
			assertArrayEquals(new String[] { "127.0.0.1:40002" }, cache.getCluster());
			assertEquals(8, cache.getPoolPropInt("max_idle"));
			assertEquals(Boolean.TRUE, cache.getPoolPropBol("test_on_borrow"));
			assertEquals(60, cache.getGroup().get(0).getLifeTime());
			assertEquals("127.0.0.1:6379", cache.getGroup().get(0).getHostAndPort());

			DbConfig ds = config.getDsList().get(0);
			assertEquals("main", ds.getName());
			assertEquals("jdbc:h2:mem:kits;DB_CLOSE_DELAY=-1", ds.getJdbcUrl());
			assertEquals("org.h2.Driver", ds.getDriver());
			assertTrue(ds.isCaseInsensitive());
			// Pool properties are read by the DbConfig key constants and come back as ints.
			assertEquals(20, ds.getPropInt(DbConfig.PROP_MAX_POOL_SIZE));
			assertEquals(10, ds.getPropInt(DbConfig.PROP_MIN_POOL_SIZE));
			assertEquals(Boolean.TRUE, ds.getProp("stat"));

			PluginConfig portal = config.getModuleList().get(0);
			assertEquals("meldevex.core.webapp.auth.Module", portal.cls);
			assertEquals("/login,/static/", portal.getProp("free_resource"));
			assertTrue(portal.enabled);
			// Modules keep file order: the first is enabled and the second is switched off.
			assertFalse(config.getModuleList().get(1).enabled);
		} finally {
			MeldevexSettings.developMode = developMode;
			MeldevexSettings.defaultResponseType = responseType;
		}
	}

	@Test
	public void brokenOrMissingConfigThrows() {
		// Two inputs must fail: XML whose log element is never closed, and a null stream.
		InputStream[] inputs = { new ByteArrayInputStream("<meldevex_config><log></meldevex_config>".getBytes()), null };
		for (InputStream is : inputs) {
			try {
				ModelCodec.parseXmlAs(is, MeldevexConfig.class, null);
				fail("no error for " + is);
			} catch (RuntimeException e) {
				assertNotNull(e.getMessage());
			}
		}
	}

	@Test
	public void jsonRoundTripKeepsTypedModels() {
		Comments comments = new Comments();
		// The content has a quote and a newline, so the JSON has to escape both and unescape them
		// on the way back.
		comments.createComment(null).addItem("a \"quoted\"\nline", "ann");
		comments.createComment(null);
		String json = ModelCodec.toJson2(comments);

		// parseJson is given no target class, so the Comments type has to come from the JSON
		// itself.
		Object back = ModelCodec.parseJson(json, "clmt");
		assertTrue(back instanceof Comments);
		// Comment ids start at 0 in creation order, so the first comment is "0".
		Comment first = ((Comments) back).findComment("0");
		assertEquals("a \"quoted\"\nline", first.getItems().get(0).getContent());
		// Writing the parsed object again must give exactly the same text.
		assertEquals(json, ModelCodec.toJson2(back));
		// After two comments the next id is "2".
		assertEquals("2", ((Comments) back).generateId());
	}

	@Model(type = "codecParent")
	public static class Parent {
		@Prop(name = "a")
		public String a;
	}

	public static class Child extends Parent {
		@Prop(name = "b")
		public String b;
	}

	@Model(type = "codecLists")
	public static class Lists {
		/**
		 * A Set field drops duplicates: x, y, x becomes two tags.
		 */
		@Prop(name = "tags")
		public Set<String> tags;
		@Prop(name = "groups")
		public List<String>[] groups;
	}

	/**
	 * A subclass without its own @Model is written with its parent's type, also after the parent
	 * was registered.
	 */
	@Test
	public void subclassOfARegisteredTypeIsWritten() {
		Parent parent = new Parent();
		parent.a = "1";
		assertEquals("{\"a\":\"1\",\"_TYPE\":\"codecParent\"}", ModelCodec.toJson2(parent));
		Child child = new Child();
		child.a = "1";
		child.b = "2";
		assertEquals("{\"a\":\"1\",\"b\":\"2\",\"_TYPE\":\"codecParent\"}", ModelCodec.toJson2(child));
	}

	/**
	 * A Set field takes a set, and a field of an array of lists takes the lists, from JSON and from
	 * XML.
	 */
	@Test
	public void setAndGenericArrayFieldsAreParsed() {
		Lists lists = ModelTrans.get().fromJson("{\"tags\":[\"x\",\"y\",\"x\"],\"groups\":[[\"a\"],[\"b\",\"c\"]]}", Lists.class);
		assertEquals(2, lists.tags.size());
		assertEquals(Arrays.asList("b", "c"), lists.groups[1]);
		// In XML a collection field holds its values as item elements.
		Lists xml = ModelCodec.parseXmlAs(new ByteArrayInputStream("<codecLists><tags><item>x</item></tags></codecLists>".getBytes()), Lists.class, null);
		assertEquals(Collections.singleton("x"), xml.tags);
	}

}
