package meldevex.analysis.model;

import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回子叶节点(孩子为空的节点)
 *
 */
class LeafCollector extends TraverseAction
	{
	List<Node2> leaves = new ArrayList<>();
	final Node2 root;

	LeafCollector(Node2 root)
		{
		this.root = root;
		}

	/**
	 * A leaf is any node with an empty children list; its data is not checked, so leaves without
	 * data are included.
	 */
	protected boolean collect(Node2 node)
		{
		if (!node.hasChildren())
			{
			leaves.add(node);
			}
		return true;
		}

	protected List<Node2> getLeaves()
		{
		return leaves;
		}

	@Override
	protected Object getResult()
		{
		return getLeaves();
		}

	@Override
	protected boolean handle(ITreeNode node)
		{
		return collect((Node2) node);
		}
	}
