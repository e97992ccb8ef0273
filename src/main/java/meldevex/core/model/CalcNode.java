/*
 * Abstract model node whose evaluation can be replicated over data and runs inside the group or
 * record state of condition data sets. evaluate prepares children, pushes the node, expands
 * pending replication, and wraps the current condition when no value is set. It then calls
 * compute, and afterwards pops the scope and clears data set state. Property reads from outside
 * evaluate go through applyProp or callWithGuard, which snapshot condition state and push the node
 * themselves. Both catch cycles by tracking which property indexes are in progress.
 */
package meldevex.core.model;

import meldevex.common.Callback;
import meldevex.common.Empty;
import meldevex.common.StrKit;
import meldevex.common.model.DefaultValueAdapter;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.CyclicRefException;
import meldevex.core.calc.Evaluable;
import meldevex.core.expr.ScriptContext;
import meldevex.core.query.DataSet;
import meldevex.core.replication.Replicable;
import meldevex.core.replication.ReplicaExpander;
import meldevex.core.replication.ReplicaGroup;
import meldevex.core.replication.ReplicaItem;
import meldevex.core.replication.ReplicaVisitor;
import meldevex.core.replication.ReplicationConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 支持复制及集合、分组上下文计算的模型节点。
 * 
 */
public abstract class CalcNode extends ModelBase implements Evaluable, ReplicaItem, ElementVisitor {
	/**
	 * Values for level: setUp moves a node from NO_LEVEL to LEVEL_CHILD when it has a child;
	 * LEVEL_ROOT is only reachable through setLevel.
	 */
	public static final int NO_LEVEL = -1;
	public static final int LEVEL_ROOT = 0;
	public static final int LEVEL_CHILD = 1;

	// 根节点
	private CalcNode root;
	// 当前计算值，分组或记录包装为RecordWrapper
	private Object value;
	// 计算层级
	private int level;
	// 递归计数
	private int recursionCount = 0;
	// 正在计算的属性索引
	private HashMap<Integer, Boolean> activeIndexes;
	// 是否处于求值过程中
	protected boolean evaluating;

	/**
	 * 构造方法
	 */
	public CalcNode() {
		level = NO_LEVEL;
	}

	public void setUp() {
		// setUp must run before evaluate, since it is what marks pending replication and sets the
		// child level.
		this.root = this;
		if (ReplicaExpander.hasValues(this)) {//配置了复制，标记为待复制
			// Empty.NULL is the pending-replication marker checked by applyReplication and
			// countRecursion.
			value = Empty.NULL;
		}
		if (hasChildValues()) {
			level = LEVEL_CHILD;
		}
	}

	@Override
	public boolean evaluate(ScriptContext scope) {
		try {
			prepareChildren(scope);

			// evaluating is set before the push, so property reads made during compute skip their
			// own snapshot and push.
			evaluating = true;
			scope.pushObject(this);
			// With the condition cleared, a wrapper is built below only from a condition set
			// during applyReplication.
			scope.setCurrentCondition(null);
			applyReplication(scope);
			// 值为空时，使用当前条件数据集创建包装对象
			if (value == null && scope.getCurrentCondition() != null) {
				value = RecordWrapper.create(scope.getCurrentCondition());
			}

			// The nested flag is true only while level is NO_LEVEL.
			if (value instanceof RecordWrapper) {
				((RecordWrapper) value).markChanged(level == NO_LEVEL);
			}
			return compute(scope);
		} finally {
			cleanup(scope);
			// If prepareChildren threw, evaluating is still false and nothing was pushed, so no
			// scope is popped.
			if(evaluating)
			{
				evaluating = false;
				scope.popScope();// 还原之前条件域
				//值为集合数据块类型，复原起始状态
				if (value instanceof RecordWrapper) {
					((RecordWrapper) value).getBook().clearState(level == NO_LEVEL);
				}
			}
		}
	}

	/**
	 * 计算元素值
	 * 
	 * @param scope
	 * @return
	 */
	protected abstract boolean compute(ScriptContext scope);

	private void applyReplication(ScriptContext scope) {
		// Runs only for a pending node. The expander works on the holder from
		// createReplicationHolder, or on this node when that is null, and the expanded items go to
		// collectReplication.
		if (value == Empty.NULL) {
			ReplicaGroup grp = createReplicationHolder();
			List<ReplicaItem> loops = ReplicaExpander.create(getConfig(), grp == null ? this : grp, scope)
					.expand(createReplicationInfo());
			collectReplication(loops, scope);
		}
	}

	/**
	 * 待复制节点被引用时抛出循环引用异常
	 */
	public void countRecursion() {
		if (value == Empty.NULL) {
			recursionCount++;
			// Every read of a pending node throws; past 100000 such reads the exception is built
			// with the true flag.
			if (recursionCount > 100000) {
				throw new CyclicRefException(this, true);
			}
			throw new CyclicRefException(this);
		}
	}

	/**
	 * 进入属性计算：同一属性重复进入表示循环引用，此时将抛出异常
	 * 
	 * @param index 属性索引号
	 */
	protected void enterIndex(int index) {
		if (activeIndexes == null) {
			activeIndexes = new HashMap<Integer, Boolean>();
		}
		// A second entry for an active index means the property depends on itself, e.g. property 2
		// is read while property 2 is being computed.
		if (activeIndexes.get(index) == Boolean.TRUE)
		{
			throw new CyclicRefException(this, true);
		}
		activeIndexes.put(index, Boolean.TRUE);
	}

	/**
	 * 退出属性计算：移除当前属性索引
	 * 
	 * @param index
	 */
	protected void exitIndex(int index) {
		if (activeIndexes != null) {
			activeIndexes.remove(index);
		}
	}

	@Override
	protected void applyProp(int index, ScriptContext scope) {
		StateSaver stateSaver = null;
		// A node still pending replication throws here, before anything is entered or pushed.
		if (!evaluating) {
			countRecursion();// 递归检测
		}
		try {
			// When called outside evaluate, the node sets up its own scope and saves the
			// condition data set state. Inside evaluate, evaluate has already pushed the
			// scope.
			if (!evaluating) {
				stateSaver = snapshot(scope);// 保存数据集状态
				beginEval(scope);// 开始执行
			}
			// 进入循环引用检测
			enterIndex(index);
			super.applyProp(index, scope);
		} finally {
			//退出循环引用检测
			exitIndex(index);
			//恢复数据集状态
			if (!evaluating) {
				endEval(scope, stateSaver);
			}
		}
	}

	/**
	 * 在循环引用检测及数据集状态保护下执行回调
	 * 
	 * @param index 属性索引
	 * @param caller 回调
	 * @param scope 解析上下文
	 * @return
	 */
	protected <T> T callWithGuard(int index, Callback<T> caller, ScriptContext scope) {
		StateSaver stateSaver = null;
		if (!evaluating) {
			countRecursion();// 递归检测
		}
		try {
			if (!evaluating) {
				stateSaver = snapshot(scope);// 保存数据集状态
				beginEval(scope);// 开始执行
			}
			// 进入循环引用检测，递归引用抛出异常
			enterIndex(index);
			return caller.call(scope);
		} finally {
			//退出循环引用检测
			exitIndex(index);
			//恢复数据集状态
			if (!evaluating) {
				endEval(scope, stateSaver);
			}
		}
	}

	/**
	 * 确保表达式处理器及复制配置已处理
	 */
	@Override
	public void visit(ScriptContext scope) {
		ensureHandler(scope);
		// The binder needs resolving only when replication values are configured.
		if (ReplicaExpander.hasValues(this)) {
			getConfig().resolveBinder(scope);
		}
	}

	protected ReplicaGroup createReplicationHolder() {
		return null;
	}

	/**
	 * Empty by default, so expanded items are dropped unless a subclass overrides it.
	 */
	protected void collectReplication(List<ReplicaItem> loops, ScriptContext scope) {
	}

	/**
	 * 获取复制信息
	 * 
	 * @return
	 */
	protected ReplicaVisitor createReplicationInfo() {
		return null;
	}

	/**
	 * 是否存在子节点
	 */
	protected boolean hasChildValues() {
		for (int i = 0; i < getCount(); i++) {
			if (getChildNode(i) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重置子节点关联数据集的状态
	 */
	protected void prepareChildren(ScriptContext scope) {
		if (level == LEVEL_CHILD) {
			ArrayList<DataSet> books = new ArrayList<DataSet>(5);
			for (int i = 0; i < getCount(); i++) {
				CalcNode child = getChildNode(i);
				if(child != null)
				{
					// A child still pending replication throws here and stops this node's
					// evaluation.
					child.countRecursion();
					linkChildren(child, i, books);
				}
				// Clearing after each index lets a data set already marked under one index be
				// marked again under the next.
				books.clear();
			}
		}
	}

	//沿子节点链标记各数据集，每个数据集只处理一次
	private void linkChildren(CalcNode child, int index, ArrayList<DataSet> books)
	{
		Object val;
		// Follows getChildNode(index) down through nested children at the same index.
		while (child != null) {
			val = child.getValue();
			if (val instanceof RecordWrapper) {
				DataSet book = ((RecordWrapper) val).getBook();
				// Only the first node in the chain that holds a given data set marks it, so deeper
				// nodes do not replace the current row set by a shallower one.
				if (!books.contains(book)) {
					((RecordWrapper) val).markChanged(false);
					books.add(book);
				}
			}
			child = child.getChildNode(index);
		}
	}
	
	/**
	 * 清除上下文中所有条件数据集的状态
	 * 
	 * @param scope
	 */
	protected void cleanup(ScriptContext scope) {
		if (level == LEVEL_CHILD) {
			for (DataSet book : scope.getConditions()) {
				book.clearState(false);
			}
		}
	}

	/**
	 * 保存上下文中条件数据集的状态：组、记录
	 * 
	 * @param scope
	 * @return
	 */
	protected StateSaver snapshot(ScriptContext scope) {
		// Returns null when there are no conditions, which endEval treats as nothing to restore.
		if (scope.getConditions().size() > 0) {
			StateSaver stateSaver = new StateSaver();
			for (DataSet book : scope.getConditions()) {
				stateSaver.save(book);
			}
			return stateSaver;
		}
		return null;
	}

	protected int getLevel() {
		return level;
	}

	protected void setLevel(int level) {
		this.level = level;
	}

	/**
	 * 进入计算：压入计算域，组织子节点与数据集状态
	 * 
	 * @param scope
	 */
	protected void beginEval(ScriptContext scope) {
		// The push comes before prepareChildren, so if a pending child throws, endEval still pops
		// a pushed scope.
		scope.pushObject(this);
		prepareChildren(scope);

		if (value instanceof RecordWrapper) {
			((RecordWrapper) value).markChanged(false);
		}
	}

	protected void endEval(ScriptContext scope, StateSaver stateSaver) {
		scope.popScope();// 还原之前条件域
		if (stateSaver != null) {
			stateSaver.restore();
		}
	}

	public CalcNode getParentNode() {
		return root;
	}

	/**
	 * 获取子节点
	 * 
	 * @param index
	 * @return
	 */
	public abstract CalcNode getChildNode(int index);

	/**
	 * 设置值
	 * 
	 * @param value
	 */
	@Override
	public void setValue(Object value) {
		// Groups and rows are stored inside a RecordWrapper, so getValue returns the wrapper
		// rather than the raw value.
		this.value = RecordWrapper.wrap(value);
	}

	/**
	 * 获取值
	 * 
	 * @return
	 */
	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public CalcNode clone() {
		CalcNode obj = (CalcNode) super.clone();
		//新节点为非计算状态
		obj.activeIndexes = null;
		obj.evaluating = false;
		return obj;
	}

	/**
	 * 未指定数据绑定的复制配置视为空
	 * 
	 * @param replication
	 * @return
	 */
	@DefaultValueAdapter(propName = "replication", filters = 2)
	protected Object checkReplication(ReplicationConfig replication) {
		// A replication with a blank data binding is treated as absent.
		return (replication == null || StrKit.isBlank(replication.getDataBind())) ? null : replication;
	}

	@Override
	public ReplicaItem getChild(int i) {
		return getChildNode(i);
	}

	@Override
	public ReplicaItem copy() {
		return clone();
	}

	@Override
	public Replicable snapshot() {
		return clone();
	}
}
