package meldevex.core.query;

/**
 * A group of rows of a data set, made by group() or around one row. Queries on it run over its own
 * rows, while the current row and the context's current set stay those of the owner set.
 */
public class GroupDataSet extends DataSet {
	private Object groupValue;
	private DataSet owner;
	
	public GroupDataSet(Object groupValue, DataSet owner) {
		super(owner.getName(), null);
		this.groupValue = groupValue;
		this.owner = owner;
	}
	
	public void attachRow(DataRow row) {
		rows.add(row);
	}
	
	/**
	 * Makes this group the owner's group: pushed over the owner's group when nested (popped again
	 * by clearState(true)), otherwise set in its place (cleared by clearState(false)).
	 */
	public void setChanged(boolean nested) {
		if (nested) {
			owner.pushGroup(this);
		} else {
			owner.setGroup(this);
		}
	}
	
	public DataSet getDataSet() {
		return owner;
	}
	
	@Override
	protected DataSet self() {
		return owner;
	}
	
}
