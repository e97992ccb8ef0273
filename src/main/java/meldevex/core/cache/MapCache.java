/*
 * Keeps entries in a HashMap owned by this object; init ignores its config.
 */
package meldevex.core.cache;

import java.util.HashMap;

public class MapCache implements CacheStrategy {

    public static final String TYPE = "map";
    private HashMap<Object, Object> map;

    @Override
    public void init(CacheConfig config) {
        // Each call starts a fresh empty map. Before init and after dispose the other methods
        // throw NullPointerException.
        map = new HashMap<>();
    }

    @Override
    public void dispose() {
        this.map.clear();
        this.map = null;
    }

    @Override
    public Object get(Object key) {
        return this.map.get(key);
    }

    @Override
    public void put(Object key, Object value) {
        this.map.put(key, value);
    }

    @Override
    public Object remove(Object key) {
        return this.map.remove(key);
    }

    @Override
    public boolean contains(Object key) {
        // Goes through get, so a key stored with a null value reports false.
        return this.map.get(key) != null;
    }

}
