/*
 * A tree node with a string id, a name and numeric data, tagged with the indId that
 * AnalyExtConfig.findTree matches on. Parent links are not serialized; linkChildren rebuilds them
 * and addChild sets them. findById and the three leaf queries each build a TraverseAction subclass
 * from this package, run traverse from this node and cast what it returns.
 */
package meldevex.analysis.model;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.tree.ITreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析树的数结构节点
 */
@Model(type = "Analytree")
public class AnalyTree implements ITreeNode
	{
	@Prop(name = "indId")
	private String indId;
	@Prop(name = "id")
	private String id;
	@Prop(name = "name")
	private String name;
	/**
	 * Package-private so the leaf collectors read it directly; when it is null those collectors
	 * skip the node.
	 */
	@Prop(name = "data")
	Number data;
	@Prop(name = "children")
	private List<AnalyTree> children = new ArrayList<>();

	private AnalyTree parent;

	/**
	 * Only direct children are linked here; deeper levels depend on their own node's linkChildren.
	 */
	@Init
	private void linkChildren()
		{
		for (AnalyTree child : children)
			{
			child.setParent(this);
			}
		}

	public String getIndId()
		{
		return indId;
		}

	public void setIndId(String indId)
		{
		this.indId = indId;
		}

	public String getId()
		{
		return id;
		}

	public void setId(String id)
		{
		this.id = id;
		}

	public String getName()
		{
		return name;
		}

	public void setName(String name)
		{
		this.name = name;
		}

	public Number getData()
		{
		return data;
		}

	public void setData(Number value)
		{
		this.data = value;
		}

	public AnalyTree getParentTree()
		{
		return parent;
		}

	/**
	 * A parent that is not a AnalyTree throws ClassCastException.
	 */
	@Override
	public void setParent(ITreeNode parent)
		{
		this.parent = (AnalyTree) parent;
		}

	@Override
	public List<AnalyTree> getChildren()
		{
		return children;
		}

	/**
	 * Also sets the parent link; the child is not removed from any list it was already in.
	 */
	public void addChild(AnalyTree child)
		{
		this.children.add(child);
		child.setParent(this);
		}

	@Override
	public boolean hasChildren()
		{
		return children.size() > 0;
		}

	public AnalyTree findById(String id)
		{
		FindByIdAction action = new FindByIdAction(this, id);
		return (AnalyTree) action.traverse(this);
		}

	/**
	 * 返回子叶节点(孩子为空的节点)
	 */
	@SuppressWarnings("unchecked")
	public List<AnalyTree> collectLeaves()
		{
		LeafCollector collector = new LeafCollector(this);
		return (List<AnalyTree>) collector.traverse(this);
		}

	/**
	 * 返回子叶指标取值区间
	 */
	public Number[] leafRange()
		{
		// Returns {min, max} of the leaf data, so leaves 3, 7 and 5 give {3, 7}; both entries are
		// null when no leaf has data.
		LeafRangeCollector collector = new LeafRangeCollector(this);
		return (Number[]) collector.traverse(this);
		}

	/**
	 * 收集子叶节点的取值
	 */
	@SuppressWarnings("unchecked")
	public List<Number> leafValues()
		{
		LeafValueCollector collector = new LeafValueCollector(this);
		return (List<Number>) collector.traverse(this);
		}

	@Override
	public ITreeNode getParent()
		{
		return getParentTree();
		}
	}
