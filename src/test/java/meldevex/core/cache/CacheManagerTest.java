/*
 * Sets up CacheManager with a default cache and one group cache for each kind (in-memory map,
 * Ehcache with RMI replication, Redis) and checks the cache class chosen, put, get, contains and
 * remove, expiry after the configured time, and whether cluster mode is reported. init repeats the
 * start-up order: init the default, add each group, then set cluster mode. The Ehcache tests take
 * the cluster list and listener port from TestCaches, and the Redis tests address servers on
 * 127.0.0.1.
 */
package meldevex.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import meldevex.core.cache.eh.EhCache;
import meldevex.core.cache.redis.MyJedisCluster;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.cache.redis.RedisManager;
import meldevex.core.io.ModelCodec;
import meldevex.core.webapp.auth.AuthConfig;
import meldevex.core.webapp.auth.SessionManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import net.sf.ehcache.Cache;
import net.sf.ehcache.distribution.CachePeer;
import net.sf.ehcache.distribution.RMICacheManagerPeerListener;
import net.sf.ehcache.event.CacheEventListener;

public class CacheManagerTest {

	private static CacheConfig config(String name, String type, int timeout, int lifeTime) {
		CacheConfig conf = new CacheConfig();
		conf.setName(name);
		conf.setType(type);
		conf.setTimeout(timeout);
		conf.setLifeTime(lifeTime);
		return conf;
	}

	/** the default cache plus one group cache, set up as Meldevex does */
	private static void init(CacheConfig conf, CacheConfig group) {
		// The group is added to conf's group list before init, so the loop below finds it.
		conf.addGroup(group);
		CacheManager.init(conf);
		for (CacheConfig c : conf.getGroup()) {
			CacheManager.addCache(c);
		}
		CacheManager.setClusterMode();
	}

	private static void putGetRemove(CacheStrategy cache) {
		cache.put("cmt_key", "v1");
		assertEquals("v1", cache.get("cmt_key"));
		assertTrue(cache.contains("cmt_key"));
		cache.remove("cmt_key");
		assertNull(cache.get("cmt_key"));
		assertFalse(cache.contains("cmt_key"));
	}

	private static void expires(CacheStrategy cache) throws InterruptedException {
		cache.put("cmt_exp", "v2");
		assertEquals("v2", cache.get("cmt_exp"));
		// With timeout 1 on the default and lifeTime 1 on the group, 2.2 seconds is past either
		// limit, so the entry must be gone.
		Thread.sleep(2200);
		assertNull(cache.get("cmt_exp"));
	}

	/** an expiring cache kind that counts as a cluster: the default and its group cache */
	private static void expiringCluster(CacheConfig conf, CacheConfig group, Class<?> type) throws InterruptedException {
		init(conf, group);
		// The default and the named group cache must both be of the expected class and pass the
		// same checks.
		for (CacheStrategy cache : new CacheStrategy[] {CacheManager.get(), CacheManager.get(group.getName())}) {
			assertTrue(type.isInstance(cache));
			putGetRemove(cache);
			expires(cache);
		}
		assertTrue(CacheManager.isClusterMode());
	}

	@Test
	public void mapCache() {
		// A null type gives MapCache for the default and the group, and a map cache does not count
		// as a cluster.
		init(config(null, null, 0, 0), config("cmt_map_group", null, 0, 0));
		assertTrue(CacheManager.get() instanceof MapCache);
		assertTrue(CacheManager.get("cmt_map_group") instanceof MapCache);
		// An unknown name gives null rather than the default cache.
		assertNull(CacheManager.get("cmt_none"));
		putGetRemove(CacheManager.get());
		putGetRemove(CacheManager.get("cmt_map_group"));
		assertFalse(CacheManager.isClusterMode());
	}

	@Test
	public void ehcacheClusterOnThisMachine() throws Exception {
		CacheConfig conf = config("cmt_eh", "ehcache", 1, 0);
		conf.setCluster(TestCaches.cluster());
		conf.setListenerPort(TestCaches.LISTENER_PORT);
		expiringCluster(conf, config("cmt_eh_group", null, 0, 1), EhCache.class);

		// RMI replication: the cache has a replicator and is bound in the listener, and the peers
		// on 127.0.0.1 are found (the peers named by the first cluster config of this JVM)
		net.sf.ehcache.CacheManager manager = net.sf.ehcache.CacheManager.ALL_CACHE_MANAGERS.get(0);
		Cache cache = manager.getCache("cmt_eh_group");
		List<String> names = new ArrayList<>();
		for (CacheEventListener l : cache.getCacheEventNotificationService().getCacheEventListeners()) {
			names.add(l.getClass().getSimpleName());
		}
		// names is the message so that a failure lists the listener classes found.
		assertTrue(names.toString(), names.toString().contains("RMI"));
		names.clear();
		for (Object peer : ((RMICacheManagerPeerListener) manager.getCachePeerListener("RMI")).getBoundCachePeers()) {
			names.add(((CachePeer) peer).getName());
		}
		assertTrue(names.contains("cmt_eh_group"));
		int peers = 0;
		for (String name : manager.getCacheNames()) {
			// Adds up the remote peers listed for every cache; a total above zero means the RMI
			// provider found peers.
			peers += manager.getCacheManagerPeerProvider("RMI").listRemoteCachePeers(manager.getCache(name)).size();
		}
		assertTrue(peers > 0);
	}

	@Test
	public void ehcacheSessionCacheHasPeers() {
		CacheConfig conf = config("cmt_eh", "ehcache", 0, 0);
		conf.setCluster(TestCaches.cluster());
		conf.setListenerPort(TestCaches.LISTENER_PORT);
		CacheManager.init(conf);
		CacheManager.setClusterMode();
		// adds user_session after the configured caches
		SessionManager.init(new AuthConfig());
		net.sf.ehcache.CacheManager manager = net.sf.ehcache.CacheManager.ALL_CACHE_MANAGERS.get(0);
		// user_session, added after init, must also have RMI peers listed.
		assertFalse(manager.getCacheManagerPeerProvider("RMI").listRemoteCachePeers(manager.getCache("user_session")).isEmpty());
	}

	@Test
	public void redisGroupTakesTheDefaultServer() {
		// a group naming no server; the XML parse gives it the host's @Prop default
		CacheConfig conf = ModelCodec.parseXmlAs(new ByteArrayInputStream(("<cache_config type=\"redis\" host_and_port=\"localhost:6379\">"
				+ "<cluster><item>127.0.0.1:7000</item><item>127.0.0.1:7001</item></cluster>"
				+ "<group><cache_config name=\"cmt_redis_inherit\"/></group></cache_config>").getBytes()), CacheConfig.class, null);
		// no Redis cluster runs here: the default's cluster wrapper is set beforehand
		RedisManager.myJedisCluster = new MyJedisCluster(null, RedisManager.fstSerializer);
		try {
			CacheManager.init(conf);
			CacheManager.addCache(conf.getGroup().get(0));
			assertEquals("localhost:6379", conf.getGroup().get(0).getHostAndPort());
			// The group is a RedisCache in cluster mode, using the cluster wrapper set above.
			assertTrue(((RedisCache) CacheManager.get("cmt_redis_inherit")).getClusterMode());
		} finally {
			// Cleared in finally so later tests never see the wrapper, even when an assertion
			// fails.
			RedisManager.myJedisCluster = null;
		}
	}

	@Test
	public void redisTypeInCapitals() {
		// The capitalised type "Redis" still selects RedisCache.
		CacheConfig conf = config("cmt_redis_caps", "Redis", 0, 0);
		conf.setHostAndPort("127.0.0.1:6379");
		CacheManager.init(conf);
		CacheManager.setClusterMode();
		assertTrue(CacheManager.get() instanceof RedisCache);
		// A Redis cache without a cluster list still counts as cluster mode.
		assertTrue(CacheManager.isClusterMode());
	}

	@Test
	public void redisCache() throws Exception {
		CacheConfig conf = config("cmt_redis", "redis", 1, 0);
		conf.setHostAndPort("127.0.0.1:6379");
		CacheConfig groupConf = config("cmt_redis_group", null, 0, 1);
		expiringCluster(conf, groupConf, RedisCache.class);
		// timeouts stay in seconds in every config; no pooled connection is left borrowed
		assertEquals(2, conf.getConnectionTimeout());
		assertEquals(2, groupConf.getSoTimeout());
		// No connection of the group's pool is still borrowed after the checks.
		assertEquals(0, RedisManager.getJedisPool("cmt_redis_group").getNumActive());
	}

}
