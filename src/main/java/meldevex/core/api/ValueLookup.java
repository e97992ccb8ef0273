package meldevex.core.api;

/**
 * Name-based lookup. ComponentNode resolves a name to its child node.
 */
public interface ValueLookup {

    /**
     * 返回 name 对应的值。
     * @param name name
     * @return Object
     */
    Object lookup(String name);

    boolean has(String name);
}
