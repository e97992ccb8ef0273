/*
 * Callback for ReplicaExpander.expand that receives copies instead of a returned list.
 */
package meldevex.core.replication;

import java.util.List;

public interface ReplicaVisitor {

    void visitAll(ReplicaItem item, List<Object> values, int dimension);

    void visitItem(ReplicaItem parent, ReplicaItem ri, int dimension, int index);
}
