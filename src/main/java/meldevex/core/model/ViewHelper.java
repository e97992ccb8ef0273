/*
 * Wraps a data-bound element for calculation and expands it into copies the first time it is
 * evaluated. The expansion receives the visitor given by acceptVisitor, so acceptVisitor must come
 * before the first evaluate. Copies from copy() share that visitor, hold a snapshot of the element
 * and start marked as expanded; each gets its own value through setValue. The static expand clones
 * an element and runs a node-wrapping calculation over it.
 */
package meldevex.core.model;

import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.Calculator;
import meldevex.core.calc.Evaluable;
import meldevex.core.config.ViewElement;
import meldevex.core.expr.ScriptContext;
import meldevex.core.replication.Replicable;
import meldevex.core.replication.ReplicaExpander;
import meldevex.core.replication.ReplicaItem;
import meldevex.core.replication.ReplicaVisitor;
import meldevex.core.replication.ReplicationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据绑定元素的计算包装：首次计算时按绑定值复制元素，
 * 每个包装在计算其元素前把自己的值交给上下文(ctx.setPending)，由元素取用。
 */
public class ViewHelper implements ReplicaItem, Evaluable {

	/**
	 * Must also implement Evaluable, since evaluate casts it.
	 */
	private Replicable replicable;
	private Object currentValue;
	private ReplicaVisitor visitor;
	// 复制出来的包装已有各自的值，不再复制
	private boolean expanded;

	public ViewHelper(Replicable replicable) {
		this.replicable = replicable;
	}

	public void acceptVisitor(ReplicaVisitor visitor) {
		this.visitor = visitor;
	}

	public Replicable getReplicable() {
		return replicable;
	}

	public Object getCurrentValue() {
		return currentValue;
	}

	/**
	 * 预处理被包装的元素
	 */
	public void process(ScriptContext ctx) {
		if (replicable instanceof ElementVisitor) {
			((ElementVisitor) replicable).visit(ctx);
		}
	}

	@Override
	public boolean evaluate(ScriptContext ctx) {
		// The flag is set before expanding, so this wrapper never expands twice, even if the
		// expansion throws.
		if (!expanded) {
			expanded = true;
			ReplicaExpander.create(getConfig(), this, ctx).expand(visitor);
		}
		ctx.setPending(this);
		return ((Evaluable) replicable).evaluate(ctx);
	}

	/**
	 * 按元素的数据绑定展开，返回每个值对应的已计算元素
	 */
	public static List<ViewElement> expand(ViewElement item, ScriptContext ctx) {
		List<ViewElement> elements = new ArrayList<ViewElement>();
		// The calculation runs over a clone, leaving the given item as it was.
		elements.add(item.clone());
		Calculator.create(Calculator.FLAG_WRAP_NODES).run(elements, ctx);
		return elements;
	}

	@Override
	public ReplicaItem copy() {
		ViewHelper obj = new ViewHelper(replicable.snapshot());
		obj.visitor = visitor;
		obj.expanded = true;
		return obj;
	}

	@Override
	public ReplicaItem getChild(int index) {
		return null;
	}

	@Override
	public void setChild(int index, ReplicaItem child) {
	}

	@Override
	public void setValue(Object value) {
		this.currentValue = value;
	}

	@Override
	public Object getValue() {
		return currentValue;
	}

	@Override
	public ReplicationConfig getConfig() {
		return replicable.getConfig();
	}

	@Override
	public int getCount() {
		return replicable.getCount();
	}
}
