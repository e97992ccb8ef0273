/*
 * Common base of replicable items: a replication config, a count and a snapshot; extending
 * Cloneable lets implementations use Object.clone.
 */
package meldevex.core.replication;

public interface Replicable extends Cloneable {

    ReplicationConfig getConfig();

    Replicable snapshot();

    int getCount();
}
