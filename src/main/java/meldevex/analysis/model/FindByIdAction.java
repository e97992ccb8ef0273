/*
 * Traversal action that records the node whose id equals targetId.
 */
package meldevex.analysis.model;

import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

/**
 * 按id查找节点action
 *
 */
class FindByIdAction extends TraverseAction
	{
	AnalyTree				found;
	final String		targetId;
	final AnalyTree			root;

	FindByIdAction(AnalyTree root, String targetId)
		{
		this.root = root;
		this.targetId = targetId;
		}

	/**
	 * Returns false once a match is recorded, unlike the leaf collectors, which return true for
	 * every node; found stays null when no id matches.
	 */
	public boolean matches(AnalyTree node)
		{
		if (targetId.equals(node.getId()))
			{
			found = node;
			return false;
			}
		return true;
		}

	public AnalyTree getFound()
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
		return matches((AnalyTree) node);
		}
	}
