/*
 * Evaluates a list of Evaluable items in order against a ScriptContext, configured by bit flags
 * given at creation. prepareList builds the working list. It may wrap replicable items that have
 * values in ViewHelper objects and let a ListSyncListener add their replicas, and it may
 * pre-process items. run stops and returns false at the first item that returns false. It reports
 * failures as CalcException with the failing item prepended to the path. With FLAG_CHECK_CYCLE, an
 * item that throws CyclicRefException is requeued at the end, and a cycle seen again is raised as
 * unsolvable.
 */
package meldevex.core.calc;

import meldevex.common.SmartIdL;
import meldevex.core.api.ElementVisitor;
import meldevex.core.expr.ScriptContext;
import meldevex.core.model.ViewHelper;
import meldevex.core.replication.Replicable;
import meldevex.core.replication.ReplicaExpander;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于实现对计算算法的复用
 *
 */

public class Calculator {
	/**
	 * 使用循环计算算法
	 */
	static public final int FLAG_CHECK_CYCLE = 0x0002;
	/**
	 * 将区域节点进行包装
	 */
	static public final int FLAG_WRAP_NODES = 0x0004;
	/**
	 * 在游标插入Cell
	 */
	static public final int FLAG_INSERT_AT_CURSOR = 0x0008;
	/**
	 * 预先处理要计算的对象, 不论是否使用循环检查
	 */
	static public final int FLAG_PREPARE = 0x0010;
	/**
	 * 不复制计算列表, 直接使用传入的列表进行计算
	 */
	static public final int FLAG_NO_COPY = 0x0020;

	/**
	 * Flags combine with bitwise or; for example, FLAG_CHECK_CYCLE | FLAG_WRAP_NODES is 0x0006.
	 */
	private int flags;

	private Calculator(int flags) {
		this.flags = flags;
	}

	public static Calculator create() {
		return create(0);
	}

	public static Calculator create(int flags) {
		return new Calculator(flags);
	}

	/**
	 * 执行计算,并返回是否计算成功. 若有计算项返回false,则立即停止计算, 返回false
	 * 
	 * @param elements List&lt;? extends Evaluable&gt;
	 * @param ctx      ScriptContext
	 * @return boolean
	 */
	public boolean run(List<? extends Evaluable> elements, ScriptContext ctx) {
		List<Evaluable> list = prepareList(elements, ctx);
		Evaluable cursor = null;
		try {
			if ((this.flags & FLAG_CHECK_CYCLE) > 0) {
				// prepareList returns a LinkedList whenever this flag is set without FLAG_NO_COPY.
				// With FLAG_NO_COPY the caller's own list must be a LinkedList, and it is emptied
				// as items are removed.
				LinkedList<Evaluable> linked = (LinkedList<Evaluable>) list;
				// Holds an id for each item pair already seen failing on each other.
				HashSet<Long> circle = new HashSet<Long>();
				SmartIdL pairId = new SmartIdL();

				while (!linked.isEmpty()) {
					cursor = linked.removeFirst();
					try {
						if (!cursor.evaluate(ctx)) {
							return false;
						}
					} catch (CyclicRefException exp) {
						// 已经处理过后仍然发生了循环应用, 属于数学上的不可解, 标识为不/可解
						if (exp.isDeferred()) {
							exp.setOther(cursor);
							throw new CalcException(cursor, exp);
						}

						// For a pair of items, x failing on y stores id (x, y). When y later fails
						// on x, its lookup builds (x, y) as well and matches, so the second
						// sighting, or a self-reference, ends the run.
						if (cursor == exp.getValue() || circle.contains(pairId.getId(exp.getValue().hashCode(), cursor.hashCode()))) {
							exp.setDeferred(true);
							exp.setOther(cursor);
							// The outer handler wraps this in a CalcException, whose message then
							// names both items of the cycle.
							throw exp;
						} else {
							circle.add(pairId.getId(cursor.hashCode(), exp.getValue().hashCode()));

							// 将当前计算项目再次插入计算列表
							linked.addLast(cursor);
						}
					}
				}

				return true;
			}
			else {
				for (int i = 0; i < list.size(); ++i) {
					cursor = list.get(i);
					if (!cursor.evaluate(ctx)) {
						return false;
					}
				}
				return true;
			}
		} catch (CalcException e) {
			// The failing item is prepended only if it is not already first, so the path does not
			// repeat it.
			if (e.getFirst() != cursor) {
				e.addFirst(cursor);
			}
			throw e;
		} catch (Exception e) {
			throw new CalcException(cursor, e);
		}
	}

	/**
	 * 初始化要计算的列表.
	 * <p>
	 * 若开启包装标识, 为可复制且有值的项目建立包装对象, 包装产生的项目会同步到原始列表
	 * </p>
	 * 
	 * @param elements 计算列表
	 * @return List&lt;Evaluable&gt;
	 */
	private List<Evaluable> prepareList(List<? extends Evaluable> elements, ScriptContext ctx) {
		List<Evaluable> list;
		// The caller's list is used as is, so wrapping and FLAG_PREPARE are skipped entirely.
		if ((this.flags & FLAG_NO_COPY) > 0) {
			list = (List<Evaluable>)elements;
			
			return list;
		}
		else {
			boolean toLinked = (this.flags & FLAG_CHECK_CYCLE) > 0;
	
			if ((this.flags & FLAG_WRAP_NODES) > 0) {
				// 包装区域节点计算
				list = toLinked ? new LinkedList<Evaluable>() : new ArrayList<Evaluable>(elements.size());
	
				// Replicas go into the working list, and their nodes also go back into the
				// caller's list.
				ListSyncListener listener = new ListSyncListener(list, elements);
				// Insert mode is used only with an array list; a linked list always appends
				// replicas.
				if (!toLinked) listener.setInsertMode((this.flags & FLAG_INSERT_AT_CURSOR) > 0);
	
				for (Evaluable el : elements) {
					if (el instanceof Replicable && ReplicaExpander.hasValues((Replicable) el)) {
						ViewHelper wrap = new ViewHelper((Replicable) el);
						wrap.acceptVisitor(listener);
						list.add(wrap);
	
						if ((this.flags & FLAG_PREPARE) > 0) {
							wrap.process(ctx);
						}
					} else {
						list.add(el);
	
						if ((this.flags & FLAG_PREPARE) > 0 && el instanceof ElementVisitor) {
							((ElementVisitor) el).visit(ctx);
						}
					}
				}
			} else {
				// 不具区域计算依赖的计算列表, 若开启了循环检查, 就只复制计算列表; 否则, 直接返回原始列表用于计算
				list = toLinked ? new LinkedList<Evaluable>(elements) : (List<Evaluable>) elements;
	
				// Pre-processing visits every item that is an ElementVisitor before any evaluation
				// starts.
				if((this.flags & FLAG_PREPARE) > 0) {
					for(Evaluable el : list) {
						if (el instanceof ElementVisitor) {
							((ElementVisitor) el).visit(ctx);
						}
					}
				}
			}
		}

		return list;
	}
}
