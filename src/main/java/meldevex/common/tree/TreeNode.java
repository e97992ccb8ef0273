/*
 * A concrete tree node with an id and a text. addChild keeps the parent link in step with the
 * child list. Children added straight to the list returned by getChildren get their parent set
 * only through TraverseAction.setParent. getNode searches depth-first from this node itself and
 * returns the first node whose id matches, or null.
 */
package meldevex.common.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode implements ITreeNode
{
    private TreeNode parent; 	//双向引用，通过TraverseAction同步数据
    private List<TreeNode> children = new ArrayList<TreeNode>(); 	//不为null
    private String id;
	private String text;
	
	public TreeNode()
    {
    }

	public TreeNode(String id, String text)
	{
		setId(id);
		setText(text);
	}

	@Override
	public TreeNode getParent()
	{
		return parent;
	}
	
	@Override
	public void setParent(ITreeNode parent)
	{
		// The parent must be a TreeNode or null, or the cast throws ClassCastException.
		this.parent = (TreeNode)parent;
	}

	@Override
	public List<TreeNode> getChildren()
    {
        return children;
    }
	
	@Override
	public boolean hasChildren()
	{
		return children.size() > 0;
	}
	
	public void addChild(TreeNode child)
    {
		children.add(child);
		child.setParent(this);
    }
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public TreeNode getNode(String nodeId)
    {
    	return new TraverseAction<TreeNode, TreeNode> ()
		{
    		TreeNode found;
    		final String id = nodeId;
			@Override
			public boolean handle(TreeNode node)
			{
				// nodeId must not be null, because equals is called on it.
				if(id.equals(node.getId()))
				{
					found = node;
					// Returning false ends the traversal at the first match, so `found` holds the
					// earliest match in pre-order.
					return false;
				}
				return true;
			}
			
			@Override
			public TreeNode getResult()
			{
				return found;
			}
		}.traverse(this);
	}
}
