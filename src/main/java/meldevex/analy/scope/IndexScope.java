/*
 * A store id with a begin..end position range, mapped as an AnalyIndexScope model through its
 * Prop-annotated fields.
 */
package meldevex.analy.scope;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type="AnalyIndexScope")
public class IndexScope{
	
	@Prop(name="storeId")
	private String storeId;
	@Prop(name="begin")
	private long begin;
	@Prop(name="end")
	private long end;
	
	
	public IndexScope(){}
	
	public IndexScope(String storeId, long begin, long end){
		this.storeId = storeId;
		this.begin = begin;
		// Goes through setEnd so that a -1 end is mapped here as well.
		this.setEnd(end);
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public long getBegin() {
		return begin;
	}

	public void setBegin(long begin) {
		this.begin = begin;
	}

	public long getEnd() {
		return end;
	}

	/**
	 * -1 means no end and is stored as Long.MAX_VALUE, so getEnd never returns -1.
	 */
	public void setEnd(long end) {
		if( end == -1 )
			end = Long.MAX_VALUE;
		this.end = end;
	}
	
}
