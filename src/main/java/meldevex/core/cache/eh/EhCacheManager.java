/*
 * Holds one static CacheManager that every cache shares. The first addCache call builds it from
 * that call's config: when a cluster list is given, it sets manual RMI peer discovery with URLs to
 * the other cluster hosts and an RMI listener on this host. Each addCache call then adds the named
 * cache if absent, applies its size and expiry settings, and attaches replication when this host
 * was found in the cluster. localHost and peerBaseUrls are filled once, during that first build,
 * and reused by later calls.
 */
package meldevex.core.cache.eh;

import meldevex.core.cache.CacheConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.distribution.RMICacheReplicatorFactory;

class EhCacheManager {

	private static CacheManager cacheManager;

	private static String localHost;

	private static ArrayList<String> peerBaseUrls = new ArrayList<String>();

	public static void addCache(CacheConfig config) {
		// init cache manager
		if (cacheManager == null) {
			// Only the first call's config shapes the manager, including its cluster, listener
			// port and default cache; later configs only add caches.
			Configuration configuration = buildConfiguration(config);
			configuration.addDefaultCache(applyCacheSettings(config, null));
			cacheManager = CacheManager.create(configuration);
		}
		registerReplicator(config);
	}

	/**
	 * Needs a prior addCache, because cacheManager is null until then.
	 */
	public static Cache getCache(String name) {
		return cacheManager.getCache(name);
	}

	private static Configuration buildConfiguration(CacheConfig config) {
		Configuration configuration = new Configuration();
		String[] cluster = config.getCluster();
		if (cluster != null && cluster.length > 0) {
			// Also sets localHost, which the listener properties below read, so this call must
			// come first.
			ArrayList<String> urls = findPeerUrls(config);
			// config distribution policy
			FactoryConfiguration<?> peerProperties = new FactoryConfiguration<FactoryConfiguration<?>>();
			peerProperties
					.setClass("net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory");
			StringBuilder sb = new StringBuilder();
			sb.append("peerDiscovery=manual,rmiUrls=");
			int i = 0;
			for (String url : urls) {
				// Puts a separator before every URL except the first.
				if (i++ > 0) {
					sb.append("|");
				}
				sb.append(url);
			}
			peerProperties.setProperties(sb.toString());
			configuration.addCacheManagerPeerProviderFactory(peerProperties);
			// config listener
			FactoryConfiguration<?> listenerProperties = new FactoryConfiguration<FactoryConfiguration<?>>();
			listenerProperties
					.setClass("net.sf.ehcache.distribution.RMICacheManagerPeerListenerFactory");
			listenerProperties.setProperties("hostName=" + localHost + ",port="
					+ config.getListenerPort());
			configuration.addCacheManagerPeerListenerFactory(listenerProperties);
		}
		return configuration;
	}

	private static ArrayList<String> findPeerUrls(CacheConfig config) {
		// find current host
		ArrayList<String> hostIps = new ArrayList<String>();
		// Any failure while listing interfaces is swallowed, leaving hostIps with what was
		// gathered so far, possibly so that no cluster entry matches.
		try {
			for (Enumeration<?> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces
					.hasMoreElements();) {
				NetworkInterface iface = (NetworkInterface) ifaces
						.nextElement();
				for (Enumeration<?> addrs = iface.getInetAddresses(); addrs
						.hasMoreElements();) {
					InetAddress addr = (InetAddress) addrs.nextElement();
					// Keeps only non-loopback addresses without a colon, so IPv6 addresses are
					// skipped.
					if (!addr.isLoopbackAddress()
							&& addr.getHostAddress().indexOf(":") == -1) {
						hostIps.add(addr.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
		}

		ArrayList<String> peerIps = new ArrayList<String>();

		String[] cluster = config.getCluster();
		for (String peerIp : cluster) {
			// Entries are trimmed before they are compared with the local addresses.
			peerIp = peerIp.trim();
			if (hostIps.contains(peerIp)) {
				// If several entries match local addresses, the last one becomes localHost.
				localHost = peerIp;
			} else {
				peerIps.add(peerIp);
			}
		}

		// build urls
		ArrayList<String> peerUrls = new ArrayList<String>();
		for (String ip : peerIps) {
			String baseUrl = "//" + ip + ":" + config.getListenerPort() + "/";
			// Only host and port are kept here, so registerReplicator can append the names of
			// caches added later.
			peerBaseUrls.add(baseUrl);
			peerUrls.add(baseUrl + config.getName());
			// group
			if (config.getGroup() != null && config.getGroup().size() > 0) {
				for (CacheConfig cfg : config.getGroup()) {
					// Group members with no type or the ehcache type get a URL on every peer;
					// other types are skipped.
					if (cfg.getType() != null
							&& !EhCache.TYPE.equals(cfg.getType())) {
						continue;
					}
					peerUrls.add(baseUrl + cfg.getName());
				}
			}
		}

		return peerUrls;
	}

	private static CacheConfiguration applyCacheSettings(
			CacheConfig cacheConfig, CacheConfiguration config) {
		// create configuration if none given
		if (config == null) {
			config = new CacheConfiguration();
		}
		config.setName(cacheConfig.getName());
		config.maxEntriesLocalHeap(cacheConfig.getMaxElements());
		// A timeout or lifetime of zero or less leaves that expiry setting unchanged.
		if (cacheConfig.getTimeout() > 0) {
			config.setTimeToIdleSeconds(cacheConfig.getTimeout());
		}
		if (cacheConfig.getLifeTime() > 0) {
			config.setTimeToLiveSeconds(cacheConfig.getLifeTime());
		}
		return config;
	}

	private static void registerReplicator(CacheConfig cacheConfig) {
		// register replicator
		Ehcache cache = cacheManager.addCacheIfAbsent(cacheConfig.getName());
		applyCacheSettings(cacheConfig, cache.getCacheConfiguration());
		// Replication is attached only when this host was found in the cluster list. The cache is
		// then bound in the RMI listener, so that peers can look it up.
		if (localHost != null) {
			cache.getCacheEventNotificationService().registerListener(
					new RMICacheReplicatorFactory()
							.createCacheEventListener(new Properties()));
			cacheManager.getCachePeerListener("RMI").notifyCacheAdded(cache.getName());
			// A cache added after the manager was built gets its peer URLs here; a URL already
			// registered stays as it is.
			for (String baseUrl : peerBaseUrls) {
				cacheManager.getCacheManagerPeerProvider("RMI").registerPeer(baseUrl + cache.getName());
			}
		}
	}

	public static void removeCache(String name) {
		cacheManager.removeCache(name);
	}

}
