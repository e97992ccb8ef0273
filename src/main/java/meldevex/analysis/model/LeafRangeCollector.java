/*
 * Traversal action tracking the smallest and largest data among leaf nodes.
 */
package meldevex.analysis.model;

import meldevex.common.tree.ITreeNode;
import meldevex.common.tree.TraverseAction;

/**
 * 返回子叶节点取值区间
 *
 */
class LeafRangeCollector extends TraverseAction
	{
	Number	min;
	Number	max;
	final AnalyTree		root;

	LeafRangeCollector(AnalyTree root)
		{
		this.root = root;
		}

	/**
	 * Compares by doubleValue but keeps the original Number objects; leaves with null data and
	 * nodes with children are skipped. Leaves 2, 9.5 and 4 give min 2 and max 9.5, and with no
	 * usable leaf both stay null.
	 */
	protected boolean track(AnalyTree node)
		{
		if (!node.hasChildren() && node.data != null)
			{
			if (min == null || node.data.doubleValue() < min.doubleValue())
				{
				min = node.data;
				}
			if (max == null || node.data.doubleValue() > max.doubleValue())
				{
				max = node.data;
				}
			}
		return true;
		}

	protected Number[] getRange()
		{
		return new Number[]
			{ min, max };
		}

	@Override
	protected Object getResult()
		{
		return getRange();
		}

	@Override
	protected boolean handle(ITreeNode node)
		{
		return track((AnalyTree) node);
		}
	}
