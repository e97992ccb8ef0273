/*
 * For each cache config, starts a separate server and checks that CacheManager.get() is of the
 * expected class. It then checks that reading the hello templet through /clmt stores clmt:hello
 * and that /clmt_reload removes it again.
 */
package meldevex.core.webapp.clmt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import meldevex.core.cache.CacheManager;
import meldevex.core.cache.CacheStrategy;
import meldevex.core.cache.MapCache;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.webapp.WebServer;

import org.junit.Test;

/**
 * A templet read through /clmt is kept in the default cache as clmt:NAME, and /clmt_reload drops it.
 */
public class TempletCacheTest {

	/** the example templet of src/main/webapp */
	static final String NAME = "hello";

	private static void check(String config, Class<?> type) throws Exception {
		// Each call builds a new server with its own temporary folder and port.
		WebServer server = new WebServer(WebServer.resource("/meldevex/core/webapp/clmt/" + config)).start();
		try {
			CacheStrategy cache = CacheManager.get();
			assertTrue(type.isInstance(cache));
			WebServer.Client client = server.client();
			// Reloading first makes the test start without the entry, for example one left in
			// Redis by an earlier run.
			client.get("/clmt_reload/" + NAME);
			assertFalse(cache.contains("clmt:" + NAME));
			client.get("/clmt/" + NAME);
			assertTrue(cache.contains("clmt:" + NAME));
			assertTrue(client.get("/clmt_reload/" + NAME).contains("clmt [" + NAME + "] reload"));
			assertFalse(cache.contains("clmt:" + NAME));
		} finally {
			// Stopped in finally, so the server shuts down and its folder is deleted even when an
			// assertion fails.
			server.stop();
		}
	}

	@Test
	public void mapCache() throws Exception {
		check("map.xml", MapCache.class);
	}

	@Test
	public void redisCache() throws Exception {
		check("redis.xml", RedisCache.class);
	}

}
