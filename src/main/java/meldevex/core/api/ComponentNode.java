/*
 * A named tree node with a path and a settable value. Its defaults map the tree parent to
 * getParentNode and value lookup to findChild, so child nodes serve as lookup results.
 */
package meldevex.core.api;

import meldevex.common.tree.ITreeNode;

import java.util.List;

public interface ComponentNode extends ITreeNode, ValueLookup {

    String getName();

    /**
     * @return 节点的路径
     */
    String getPath();

    /**
     * 设置节点的值。
     * @param value value provider
     */
    void setValue(ValueProvider value);

    ComponentNode getParentNode();

    @Override
    List<? extends ComponentNode> getChildren();

    ComponentNode findChild(String name);

    @Override
    default ITreeNode getParent() {
        return getParentNode();
    }

    @Override
    default Object lookup(String name) {
        return findChild(name);
    }
}
