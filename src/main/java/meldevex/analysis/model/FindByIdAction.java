package meldevex.analysis.model;

import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

/**
 * 按id查找节点action
 *
 */
class FindByIdAction extends TraverseAction
	{
	Node2				found;
	final String		targetId;
	final Node2			root;

	FindByIdAction(Node2 root, String targetId)
		{
		this.root = root;
		this.targetId = targetId;
		}

	/**
	 * Records the node and returns false on a match, true otherwise; nodes with a null id never
	 * match.
	 */
	public boolean matches(Node2 node)
		{
		if (targetId.equals(node.getId()))
			{
			found = node;
			return false;
			}
		return true;
		}

	public Node2 getFound()
		{
		return found;
		}

	@Override
	public Object getResult()
		{
		return getFound();
		}

	@Override
	public boolean handle(ITreeNode node)
		{
		return matches((Node2) node);
		}
	}
