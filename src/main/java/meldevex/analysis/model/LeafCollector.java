/*
 * Traversal action that gathers nodes with no children, in the order traverse visits them.
 */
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
	List<AnalyTree> leaves = new ArrayList<>();
	final AnalyTree root;

	LeafCollector(AnalyTree root)
		{
		this.root = root;
		}

	/**
	 * Returns true for every node, unlike FindByIdAction, which returns false on a match.
	 */
	protected boolean collect(AnalyTree node)
		{
		if (!node.hasChildren())
			{
			leaves.add(node);
			}
		return true;
		}

	protected List<AnalyTree> getLeaves()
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
		return collect((AnalyTree) node);
		}
	}
