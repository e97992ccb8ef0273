/*
 * Common contract for cache backends: set up with init, store by key, release with dispose.
 */
package meldevex.core.cache;

public interface CacheStrategy {

    void init(CacheConfig config);

    void dispose();

    Object get(Object key);

    void put(Object key, Object value);

    Object remove(Object key);

    boolean contains(Object key);

}
