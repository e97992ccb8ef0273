/*
 * Adds the replicas produced for a replicable seed to the target calculation list, either appended
 * or inserted right after the seed. When target and source differ, the node of each ViewHelper
 * replica is also added to the source list, so the caller's list sees the new nodes. In insert
 * mode, visitAll must run before visitItem, because it places the cursor on the seed.
 */
package meldevex.core.calc;

import meldevex.core.model.ViewHelper;
import meldevex.core.replication.Replicable;
import meldevex.core.replication.ReplicaItem;
import meldevex.core.replication.ReplicaVisitor;

import java.util.List;

/**
 * 同步区域计算引用列表
 *
 */
public class ListSyncListener implements ReplicaVisitor {
	private List source;
	private List target;

	private boolean insertMode;
	private int cursor;

	public ListSyncListener(List<Evaluable> target, List<? extends Evaluable> source) {
		this.target = target;
		this.source = source;
	}

	public boolean getInsertMode() {
		return insertMode;
	}

	public void setInsertMode(boolean insertMode) {
		this.insertMode = insertMode;
	}

	@Override
	public void visitAll(ReplicaItem seed, List<Object> repeats, int seqNo) {
		if (insertMode) {
			// If the seed is not in the target, indexOf gives -1 and replicas are inserted from
			// the front.
			this.cursor = this.target.indexOf(seed);
		}
	}

	@Override
	public void visitItem(ReplicaItem seed, ReplicaItem item, int varId, int seqNo) {
		if (this.insertMode) {
			++this.cursor;
			// Example: with the seed at index 3, successive replicas go to 4, 5 and so on, keeping
			// their order.
			this.target.add(this.cursor, item);
			syncNode(item);
		} else {
			this.target.add((Evaluable) item);
			syncNode(item);
		}
	}

	private void syncNode(ReplicaItem item) {
		if (source != target && item instanceof ViewHelper) {
			Replicable node = ((ViewHelper) item).getReplicable();
			if (insertMode) {
				source.add(cursor, node);
			} else {
				source.add(node);
			}
		}
	}
}
