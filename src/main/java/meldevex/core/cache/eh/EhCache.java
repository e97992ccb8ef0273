/*
 * Adapts an Ehcache Cache to the CacheStrategy operations. init registers the config with the
 * shared EhCacheManager and keeps the resulting Cache, which get, put, remove and contains then
 * use, storing values wrapped in Elements.
 */
package meldevex.core.cache.eh;

import meldevex.core.cache.CacheConfig;
import meldevex.core.cache.CacheStrategy;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class EhCache implements CacheStrategy {

	public static final String TYPE = "ehcache";

	private Cache cache;

	private CacheConfig config;

	/**
	 * Must run before any other method, since cache and config stay null until then.
	 */
	@Override
	public void init(CacheConfig config) {
		this.config = config;
		EhCacheManager.addCache(config);
		this.cache = EhCacheManager.getCache(config.getName());
	}

	@Override
	public void dispose() {
		EhCacheManager.removeCache(config.getName());
	}

	@Override
	public Object get(Object key) {
		Element element = cache.get(key);
		return element != null ? element.getObjectValue() : null;
	}

	@Override
	public void put(Object key, Object value) {
		cache.put(new Element(key, value));
	}

	@Override
	public Object remove(Object key) {
		return cache.remove(key);
	}

	@Override
	public boolean contains(Object key) {
		return cache.get(key) != null;
	}
}
