/*
 * A TreeMap that ignores case when comparing keys and lowercases every key it stores through put
 * or putAll, so keySet returns lowercase names in alphabetical order.
 */
package meldevex.core.db;

import java.util.Map;
import java.util.TreeMap;

public class Record$CaseInsensitiveMap<V> extends TreeMap<String, V> {
    private static final long serialVersionUID = -1097884950769727081L;

    public Record$CaseInsensitiveMap() {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public V put(String key, V value) {
        // A null key throws NullPointerException here, before it reaches the map.
        return super.put(key.toLowerCase(), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> m) {
        for (Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
            super.put(e.getKey().toLowerCase(), e.getValue());
        }
    }
}
