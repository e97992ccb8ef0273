/*
 * Supplies a value on demand; ComponentNode.setValue accepts one.
 */
package meldevex.core.api;

public interface ValueProvider {

    Object get();
}
