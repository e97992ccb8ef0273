/*
 * Traversal action listing the data of leaf nodes in visit order.
 */
package meldevex.analysis.model;

import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集子叶节点值
 *
 */
class LeafValueCollector extends TraverseAction
	{
	List<Number>	values = new ArrayList<>();
	final AnalyTree			root;

	LeafValueCollector(AnalyTree root)
		{
		this.root = root;
		}

	/**
	 * A leaf with null data is skipped, so the list can be shorter than the number of leaves; data
	 * on nodes with children is never collected.
	 */
	protected boolean collectValue(AnalyTree node)
		{
		if (!node.hasChildren() && node.data != null)
			{
			values.add(node.data);
			}
		return true;
		}

	protected List<Number> getValues()
		{
		return values;
		}

	@Override
	protected Object getResult()
		{
		return getValues();
		}

	@Override
	protected boolean handle(ITreeNode node)
		{
		return collectValue((AnalyTree) node);
		}
	}
