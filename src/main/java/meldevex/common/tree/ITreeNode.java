/*
 * Contract for a tree node with a child list and a settable parent link.
 */
package meldevex.common.tree;

import java.util.List;

public interface ITreeNode
{
	public List<? extends ITreeNode> getChildren();
	public boolean hasChildren();
	public ITreeNode getParent();
	public void setParent(ITreeNode parent);
}
