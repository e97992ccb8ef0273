/*
 * Holds the filters for one field. setFilters stamps each filter with the group's field index, and
 * finish marks the group done and enables its filters. Start and field indexes default to -1, and
 * a new group is active and unfinished.
 */
package meldevex.analy.scope;

public class IndexGroup{
	
	private int startIndex = -1;
	private int fieldIndex = -1;
	private FilterValues[] filters;
	private boolean active = true;
	private boolean finished = false;
	
	
	public int getStartIndex() {
		return startIndex;
	}
	
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	
	public int getFieldIndex() {
		return fieldIndex;
	}
	
	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}
	
	public FilterValues[] getFilters() {
		return filters;
	}
	
	/**
	 * Each filter's group index is copied from fieldIndex at this moment. setFieldIndex must come
	 * first, and later changes are not propagated.
	 */
	public void setFilters(FilterValues[] filters) {
		this.filters = filters;
		if( filters != null ){
			for(FilterValues filter : filters)
				filter.setGroupIndex(this.fieldIndex);
		}
	}
	
	/**
	 * With no filters set, finish does nothing and isFinished stays false.
	 */
	public void finish(){
		if( this.filters != null ){
			this.finished = true;
			//激活该组的数据索引项
			for(FilterValues fv : this.filters)
				fv.setEnabled(true);
		}
	}
	
	public boolean isFinished(){
		return this.finished;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
}
