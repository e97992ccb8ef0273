/*
 * Wraps a node's value so that it points at data set state: either a group alone, or a row
 * together with a group made for it. markChanged flags the group and makes the row the current one
 * of its data set. getBook finds the data set from the row first, then from the group. wrap
 * converts groups and rows and leaves other values as they are.
 */
package meldevex.core.model;

import meldevex.core.db.Record;
import meldevex.core.query.DataRow;
import meldevex.core.query.DataSet;
import meldevex.core.query.GroupDataSet;

public final class RecordWrapper {
	// 分组节点
	private GroupDataSet node;
	// 当前记录
	private DataRow owner;

	public RecordWrapper(GroupDataSet node) {
		this.node = node;
	}

	public RecordWrapper(DataRow owner) {
		//为记录创建所属分组
		GroupDataSet node = new GroupDataSet(null, owner.getDataSet());
		node.attachRow(owner);
		
		this.node = node;
		this.owner = owner;
	}

	public GroupDataSet getNode() {
		return node;
	}

	public void setNode(GroupDataSet node) {
		this.node = node;
	}

	public DataRow getOwner() {
		return owner;
	}

	public void setOwner(DataRow owner) {
		this.owner = owner;
	}

	/**
	 * 设置分组修改标志，并把记录设为所属数据集的当前记录
	 */
	public void markChanged(boolean nested) {
		if (node != null) {
			node.setChanged(nested);
		}

		if (owner != null) {
			DataSet book = owner.getDataSet();
			book.setCurrent(owner);
		}
	}

	public DataSet getBook() {
		if (owner != null)
			return owner.getDataSet();
		if (node != null)
			return node.getDataSet();
		return null;
	}

	public static Object wrap(Object val) {
		if (val instanceof GroupDataSet)
			return new RecordWrapper((GroupDataSet) val);
		else if (val instanceof DataRow)
			return new RecordWrapper((DataRow) val);
		return val;
	}

	/**
	 * 使用指定表创建包装对象
	 * 
	 * @param book
	 * @return
	 */
	public static RecordWrapper create(DataSet book) {
		// Pairs an empty group over book with a new row built from new Record(false).
		GroupDataSet node = new GroupDataSet(null, book);
		DataRow record = new DataRow(new Record(false), book);
		RecordWrapper wrapper = new RecordWrapper(node);
		wrapper.setOwner(record);
		return wrapper;
	}
}
