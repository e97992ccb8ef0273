/*
 * Runs one server with the redis.xml config for the whole class, started in @BeforeClass and
 * stopped in @AfterClass. It checks that signing in stores a Redis hash under the
 * _meldevex_session_id cookie value with an expiry, and that logout removes it. It also checks
 * that a cookie naming no stored session leads to /login and is cleared.
 */
package meldevex.core.webapp.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import meldevex.core.cache.CacheManager;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.webapp.WebServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * With a redis cache, the signed-in session lives in Redis.
 */
public class RedisSessionTest {

	private static WebServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebServer(WebServer.resource("/meldevex/core/webapp/auth/redis.xml")).start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void sessionKeptInRedis() throws Exception {
		WebServer.Client client = server.login("admin", "admin123");
		String sessionId = client.cookies.get("_meldevex_session_id");
		RedisCache cache = CacheManager.get("user_session");
		// The session is a Redis hash keyed by the cookie value, with the user name under the
		// UserSession.USER_NAME field.
		assertEquals("admin", cache.getJedis().hgetAll(sessionId).get(UserSession.USER_NAME));
		// The raw Jedis connection is closed by try-with-resources once the TTL is read.
		try (Jedis jedis = cache.getJedis().getJedis()) {
			// Redis TTL is -1 for a key without expiry and -2 for a missing one, so a positive
			// value means an expiry is set.
			assertTrue(jedis.ttl(sessionId) > 0);
		}
		assertTrue(client.get("/index").contains("/logout"));
		assertTrue(client.get("/").contains("/logout"));

		client.get("/logout");
		assertFalse(cache.contains(sessionId));
		client.get("/index");
		assertTrue(client.location.endsWith("/login"));
	}

	@Test
	public void unknownSessionIsDropped() throws Exception {
		WebServer.Client client = server.client();
		client.cookies.put("_meldevex_session_id", "nosuchsession");
		client.get("/index");
		assertTrue(client.location.endsWith("/login"));
		// The redirect response deleted the cookie through Set-Cookie, and send removed it from
		// the jar.
		assertFalse(client.cookies.containsKey("_meldevex_session_id"));
	}

}
