/*
 * Describes an item that can be replicated: it can be copied, holds a value, and has child items
 * in numbered slots.
 */
package meldevex.core.replication;

/**
 * 复制项接口
 *
 */
public interface ReplicaItem extends Replicable {

    ReplicaItem copy();

    ReplicaItem getChild(int index);

    void setChild(int index, ReplicaItem child);

    void setValue(Object value);

    Object getValue();

    @Override
    default Replicable snapshot() {
        return copy();
    }
}
