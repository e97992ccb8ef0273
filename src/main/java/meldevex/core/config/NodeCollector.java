/*
 * A tree traversal that indexes every visited element with a non-blank id into its owner's
 * childrenByName. A later node with the same id replaces the earlier one. handle always returns
 * true, and getResult returns null.
 */
package meldevex.core.config;

import meldevex.common.StrKit;
import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

class NodeCollector extends TraverseAction {
    final DataWidget owner;

    NodeCollector(DataWidget owner) {
        super();
        this.owner = owner;
    }

    protected boolean collect(ViewElement node) {
        String key = node.getPath();
        if (StrKit.notBlank(key)) {
            owner.childrenByName.put(key, node);
        }
        return true;
    }

    @Override
    protected Object getResult() {
        return null;
    }

    @Override
    protected boolean handle(ITreeNode node) {
        return collect((ViewElement) node);
    }
}
