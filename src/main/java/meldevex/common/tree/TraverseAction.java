/*
 * Walks a tree depth-first, handling each node before its children. If handle returns false, the
 * whole walk stops, and traverse then returns whatever getResult holds at that point. setParent
 * uses this walk to point every child at its parent across the whole subtree.
 */
package meldevex.common.tree;

public abstract class TraverseAction<T extends ITreeNode, R>
{
	protected abstract boolean handle(T node);
	protected abstract R getResult();
	
	public R traverse(T node)
	{
		visit(node);
		return getResult();
	}
	
	private boolean visit(T node)
	{
		//访问
		if(!handle(node))
			return false;
		//子节点
		if(node.hasChildren())
		{
			for(ITreeNode child : node.getChildren())
			{
				// Children are cast to T without a check, so every descendant must be a T.
				if(!visit((T)child))
					return false;
			}
		}
		return true;
	}

	public static void setParent(ITreeNode node)
	{
		new TraverseAction<ITreeNode, Void> ()
		{
			@Override
			protected boolean handle(ITreeNode node)
			{
				if(node.hasChildren())
				{
					for(ITreeNode child : node.getChildren())
					{
						child.setParent(node);
					}
				}
				return true;
			}

			@Override
			protected Void getResult()
            {
                return null;
            }
		}.traverse(node);
	}
}
