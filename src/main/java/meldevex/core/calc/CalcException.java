/*
 * A runtime error raised during calculation that records the chain of elements the failure passed
 * through, outermost first. wrap and Calculator.run prepend the element they were handling unless
 * it is already first, so the path reads from container to failing item. getMessage joins the path
 * with dots, each element in brackets with a kind label. It then appends the cause's message, or
 * for a CyclicRefException the two elements that refer to each other.
 */
package meldevex.core.calc;

import meldevex.common.StrKit;
import meldevex.common.grid.ExcelId;
import meldevex.common.grid.IGridElement;
import meldevex.core.component.BaseComponent;
import meldevex.core.engine.data.entity.DataObject;
import meldevex.core.grid.Cell;
import meldevex.core.grid.GridNode;
import meldevex.core.grid.LogicGrid;
import meldevex.core.grid.RegionOutput;
import meldevex.core.grid.RowNode;
import meldevex.core.operation.TxOperation;
import meldevex.core.operation.DbOperation;
import meldevex.core.query.QueryBase;

import java.util.LinkedList;

/**
 * 表示计算时出现的异常.
 */

public class CalcException extends RuntimeException {
	private static final long serialVersionUID = -6101333542806402483L;
	/**
	 * Each constructor adds the first location, so getFirst and getLast always find an element.
	 */
	private LinkedList<Object> path = new LinkedList<Object>();
	/**
	 * Caller-supplied data; it plays no part in building the message.
	 */
	private Object extra;

	public CalcException(Object location, Exception cause) {
		// The cause's message becomes this exception's own, which describeCause returns for any
		// cause that is not cyclic.
		super(cause.getMessage(), cause);
		this.path.addFirst(location);
	}

	public CalcException(Object location, String message) {
		super(message);
		this.path.addFirst(location);
	}

	public void addFirst(Object location) {
		this.path.addFirst(location);
	}

	public Object getFirst() {
		return this.path.getFirst();
	}

	public Object getLast() {
		return this.path.getLast();
	}
	
	public LinkedList<Object> getPath() {
		return path;
	}

	/**
	 * Example: a path of a logic grid g then a cell with explicit name total gives
	 * "[逻辑矩阵g].[单元格total] 计算错误: " followed by the cause.
	 */
	public String getMessage() {
		return describePath() + " 计算错误: " + describeCause();
	}

	public String describeCause() {
		// Calculator sets value to the referenced item and other to the item being evaluated
		// before this cause is wrapped, so both sides of the cycle can be named.
		if (getCause() instanceof CyclicRefException) {
			CyclicRefException cycle = (CyclicRefException) getCause();
			return describeElement(cycle.getValue()) + "与" + describeElement(cycle.getOther()) + "循环引用";
		} else {
			return super.getMessage();
		}
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
	
	private String describePath() {
		StringBuilder buffer = new StringBuilder();
		for (Object el : this.path) {
			if (buffer.length() > 0) buffer.append('.');
			buffer.append(describeElement(el));
		}
		return buffer.toString();
	}

	private String describeElement(Object el) {
		StringBuilder buffer = new StringBuilder();
		buffer.append('[');
		// A grid element that is neither a Cell nor a GridNode is shown as empty brackets.
		if (el instanceof IGridElement) {
			if (el instanceof Cell) {
				String s = ((Cell) el).getExplicitName();
				if (s == null) {
					s = ExcelId.toExcelId((Cell) el);
				}
				buffer.append("单元格").append(s);
			} else if (el instanceof GridNode) {
				// A node with a root is numbered by its root's index. The index is zero-based, so
				// row index 2 prints 行3, and columns use the letter form from ExcelId.
				GridNode r = ((GridNode) el).getRoot();
				int index = (r != null) ? r.getIndex() : ((GridNode) el).getIndex();
				if (el instanceof RowNode) {
					buffer.append("行").append(index + 1);
				}
				else {
					buffer.append("列").append(ExcelId.toColId(index));
				}
			}
		} else if (el instanceof BaseComponent) {
			String s = ((BaseComponent) el).getName();
			// Checks run in order and the first match labels the element; components of other
			// kinds show only their name.
			if (el instanceof LogicGrid) {
				buffer.append("逻辑矩阵");
			} else if (el instanceof RegionOutput) {
				buffer.append("输出项");
			} else if (el instanceof QueryBase) {
				buffer.append("数据查询");
			} else if (el instanceof DataObject) {
				buffer.append("数据对象");
			} else if (el instanceof DbOperation) {
				buffer.append("数据提交操作");
			} else if (el instanceof TxOperation) {
				buffer.append("操作集");
			}
			buffer.append(s);
		} else {
			buffer.append(StrKit.toStr(el, true));
		}
		buffer.append(']');
		return buffer.toString();
	}
	
	/**
	 * An existing CalcException is reused with el prepended once, so nested wrapping at each level
	 * builds the path instead of nesting exceptions.
	 */
	static public CalcException wrap(Exception cause, Object el) {
		if (cause instanceof CalcException) {
			CalcException ce = (CalcException)cause;
			if (ce.getFirst() != el) {
				ce.addFirst(el);
			}
			return ce;
		}
		else {
			return new CalcException(el, cause);
		}
	}
}
