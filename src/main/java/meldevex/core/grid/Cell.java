/*
 * Holds a grid cell's position and span, its replication setup and decoration, and the cell links
 * that the replication pass uses. The work runs in order: prepare records the template coordinate
 * name and marks the cell pending, compute evaluates the value property, and resolveDeferred later
 * evaluates the decoration in a scope with the cell pushed. Expressions read a cell through get(),
 * which evaluates the value property in the current context on demand. absorb, getLinks and
 * setChildren fill the lists from which createReplicationHolder builds the group copied together
 * with this cell.
 */
package meldevex.core.grid;

import meldevex.common.Empty;
import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;
import meldevex.common.grid.ExcelId;
import meldevex.common.grid.ICell;
import meldevex.common.grid.IGrid;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.eval.ValueSupplier;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.CalcNode;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.RecordWrapper;
import meldevex.core.replication.ReplicaGroup;
import meldevex.core.replication.ReplicaItem;
import meldevex.core.replication.ReplicaVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑矩阵单元格
 * <p>值(属性0)可为表达式；配置了数据绑定的单元格按值复制成多行或多列，
 * 被其吸收的单元格随之复制，并以子节点(按复制方向索引)指向其主单元格。
 */
@Model(type = "l_cell", ns = "clmt")
public class Cell extends CalcNode implements ICell, JsonSerializer, ValueSupplier
{
	private static final long serialVersionUID = 1L;

	/** 值属性的索引；属性2为输出时的键名 */
	public static final int VALUE = 0;

	@DefaultValues
	protected static final String[] PROP_NAMES = new String[]{"value", "p1", "label"};

	@DefaultValues
	protected static final Object[] DEFAULT_PROPS = new Object[]{null, null, null};

	@Prop(name = "rowIndex")
	private int rowIndex;
	@Prop(name = "colIndex")
	private int colIndex;
	@Prop(name = "rowSpan", defaultValue = "1")
	private int rowSpan = 1;
	@Prop(name = "colSpan", defaultValue = "1")
	private int colSpan = 1;
	/** 数据复制 */
	@Prop(name = "replication")
	private Replication replication;
	/** 单元格修饰，在全部单元格计算之后计算 */
	@Prop(name = "deco")
	private CellDecoration deco;

	private Grid grid;
	/** 模板单元格的坐标名 */
	private String name;
	/** 各复制方向上的主单元格：0 列方向，1 行方向 */
	private Cell[] children = new Cell[2];
	/** 随本单元格复制的单元格 */
	private List<Cell> absorbed;
	/** 另一方向上复制出来、等待本单元格复制时一同复制的单元格 */
	private List<Cell> links;

	@Override
	public String[] propNames()
	{
		return PROP_NAMES;
	}

	@Override
	public Object[] defaultProps()
	{
		return DEFAULT_PROPS;
	}

	// --- position

	@Override
	public int getRowIndex()
	{
		return rowIndex;
	}

	@Override
	public void setRowIndex(int rowIndex)
	{
		this.rowIndex = rowIndex;
	}

	@Override
	public int getColIndex()
	{
		return colIndex;
	}

	@Override
	public void setColIndex(int colIndex)
	{
		this.colIndex = colIndex;
	}

	@Override
	public int getRowSpan()
	{
		return rowSpan;
	}

	@Override
	public void setRowSpan(int rowSpan)
	{
		this.rowSpan = rowSpan;
	}

	@Override
	public int getColSpan()
	{
		return colSpan;
	}

	@Override
	public void setColSpan(int colSpan)
	{
		this.colSpan = colSpan;
	}

	@Override
	public int[] getRectangle()
	{
		// Corners are inclusive. A cell at row 2, col 3 spanning 2 rows and 1 column gives [2, 3,
		// 3, 3].
		return new int[] { rowIndex, colIndex, rowIndex + rowSpan - 1, colIndex + colSpan - 1 };
	}

	public boolean isSpanning()
	{
		return rowSpan > 1 || colSpan > 1;
	}

	/**
	 * 按偏移量移动单元格
	 */
	public void shiftIndex(int dRow, int dCol)
	{
		rowIndex += dRow;
		colIndex += dCol;
	}

	@Override
	public IGrid getGrid()
	{
		return grid;
	}

	@Override
	public void setGrid(IGrid grid)
	{
		this.grid = (Grid) grid;
	}

	// --- replication

	@Override
	public Replication getConfig()
	{
		return replication;
	}

	/**
	 * 子节点为两个复制方向上的主单元格
	 */
	@Override
	public int getCount()
	{
		return children.length;
	}

	@Override
	public Cell getChildNode(int index)
	{
		return children[index];
	}

	@Override
	public void setChild(int index, ReplicaItem child)
	{
		children[index] = (Cell) child;
	}

	/**
	 * Same slot as getChildNode(side). LineGroup uses it to test whether a head cell has a master
	 * in the row (1) or column (0) direction.
	 */
	public Cell getNeighbor(int side)
	{
		return children[side];
	}

	public Cell getLink(int side)
	{
		return children[side];
	}

	public List<Cell> getLinks()
	{
		// Once created, the list makes links non-null, so createReplicationHolder builds a group
		// even when the list stays empty.
		if (links == null)
			links = new ArrayList<Cell>();
		return links;
	}

	/**
	 * 吸收处于本单元格复制范围内的单元格，被吸收者以本单元格为该方向上的主单元格
	 */
	public void absorb(Cell cell, int side)
	{
		if (absorbed == null)
			absorbed = new ArrayList<Cell>();
		absorbed.add(cell);
		// A cell absorbed by two masters in the same direction stays in both absorbed lists but
		// points only to the last master.
		cell.children[side] = this;
	}

	public List<Cell> getAbsorbed()
	{
		return absorbed;
	}

	/**
	 * 吸收了其它单元格的单元格，在复制组中代表它自己及其吸收的单元格(见 createReplicationHolder)
	 */
	public Cell getAbsorber()
	{
		return this;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setChildren(List<ReplicaItem> children)
	{
		// The caller's list is stored as it is, without copying, so later changes to it show in
		// absorbed.
		absorbed = (List) children;
	}

	@Override
	protected ReplicaGroup createReplicationHolder()
	{
		if (absorbed == null && links == null)
			return null;
		List<ReplicaItem> items = new ArrayList<ReplicaItem>();
		if (absorbed != null)
		{
			// 复制出来的单元格经 setChildren 取得的列表中可能已有复制组
			for (Object item : absorbed)
			{
				// 被吸收的单元格自身还吸收了其它单元格时，连同它们一起复制
				if (item instanceof Cell && ((Cell) item).getAbsorbed() != null)
					items.add(((Cell) item).createReplicationHolder());
				else
					items.add((ReplicaItem) item);
			}
		}
		if (links != null)
			items.addAll(links);
		// This cell heads the group, and nested absorbers become nested groups placed before the
		// links. If A absorbs B and B absorbs C, the result is group(A, [group(B, [C])]).
		return new ReplicaGroup(this, items);
	}

	@Override
	protected ReplicaVisitor createReplicationInfo()
	{
		// Reads the grid set by setGrid, so this fails if no grid has been assigned.
		return grid.getEvaluator().getHelper();
	}

	// --- life cycle

	/**
	 * 计算前的准备：记录模板坐标名，标记待复制状态
	 */
	public void prepare()
	{
		// The name reflects the indexes at this moment; a later shiftIndex does not change it.
		name = ExcelId.toExcelId(this);
		setUp();
	}

	/**
	 * 模板单元格；复制出来的单元格返回其模板
	 */
	public Object getSource()
	{
		return getParentNode();
	}

	public Object getKeyCell()
	{
		return getSource();
	}

	/**
	 * 单元格被读取前：尚待复制的单元格抛出循环引用异常，使引用者延后计算
	 */
	public void update()
	{
		countRecursion();
	}

	@Override
	protected boolean compute(ScriptContext scope)
	{
		process(scope);
		// 有值属性时，其结果为单元格的当前值
		if (getOriginProp(VALUE) != null)
			setValue(getProp(VALUE));
		return true;
	}

	public Object getDeferred()
	{
		// An empty decoration counts as none, so resolveDeferred does nothing for it.
		return deco != null && !deco.isEmpty() ? deco : null;
	}

	/**
	 * 在本单元格的变量域中计算修饰
	 */
	public void resolveDeferred(ScriptContext scope)
	{
		if (getDeferred() == null)
			return;
		// popScope runs in finally, so a failing decoration does not leave this cell on the scope
		// stack.
		scope.pushObject(this);
		try
		{
			deco.evaluate(scope);
		}
		finally
		{
			scope.popScope();
		}
	}

	@Override
	public void visit(ScriptContext scope)
	{
		super.visit(scope);
		if (deco != null)
			deco.visit(scope);
	}

	@Override
	protected void replaceRefsHook(TemplateResolver replacer)
	{
		if (replication != null)
		{
			// A null from the resolver leaves the data bind unchanged.
			String bind = replacer.resolve(replication.getDataBind(), this);
			if (bind != null)
				replication.setDataBind(bind);
		}
		if (deco != null)
			deco.accept(replacer);
	}

	// --- data

	public String getName()
	{
		return name;
	}

	public String getExplicitName()
	{
		return replication != null ? replication.getName() : null;
	}

	/**
	 * 单元格数据：当前值，尚待复制或为记录时为空
	 */
	public Object getData()
	{
		Object val = getValue();
		return val == Empty.NULL || val instanceof RecordWrapper ? null : val;
	}

	/**
	 * 表达式中引用单元格时取其数据，未计算的值属性在此计算
	 */
	@Override
	public Object get()
	{
		ScriptContext scope = ScriptContext.getCurrent();
		// Without a current context, or without a value property, the stored value is returned
		// without being evaluated again.
		if (scope != null && getOriginProp(VALUE) != null)
			setValue(fetchProp(VALUE, scope));
		return getData();
	}

	@Override
	public Cell clone()
	{
		Cell obj = (Cell) super.clone();
		// The copy gets its own master slots and starts without links; absorbed is not reset here.
		obj.children = children.clone();
		obj.links = null;
		if (deco != null)
			obj.deco = deco.clone();
		return obj;
	}

	@Override
	public String toJson(StringBuilder sb)
	{
		StringBuilder builder = sb != null ? sb : new StringBuilder();
		builder.append('{');
		JsonKit.appendKey("rowIndex", builder).append(':').append(rowIndex).append(',');
		JsonKit.appendKey("colIndex", builder).append(':').append(colIndex);
		// Spans of 1 are omitted, so a plain cell writes only its indexes, its value and any
		// remaining props.
		if (rowSpan > 1)
			JsonKit.appendKey("rowSpan", builder.append(',')).append(':').append(rowSpan);
		if (colSpan > 1)
			JsonKit.appendKey("colSpan", builder.append(',')).append(':').append(colSpan);
		JsonKit.appendKey("value", builder.append(',')).append(':');
		JsonKit.appendVal(getData(), builder);
		String res = toPropsJson(VALUE);
		if (res.length() > 0)
			builder.append(',').append(res);
		builder.append('}');
		// When the caller supplies a builder, the JSON is appended to it and null is returned;
		// otherwise the new string is returned.
		return sb != null ? null : builder.toString();
	}
}
