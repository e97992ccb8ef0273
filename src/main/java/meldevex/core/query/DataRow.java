package meldevex.core.query;

import meldevex.common.JsonSerializer;
import meldevex.core.db.Record;

import java.util.Map;

/**
 * One row of a DataSet: the record and the set it belongs to.
 */
public class DataRow implements JsonSerializer {
	private Record record;
	private DataSet dataSet;
	
	public DataRow(Record record, DataSet dataSet) {
		this.record = record;
		this.dataSet = dataSet;
	}
	
	public Record getRecord() {
		return record;
	}
	
	public DataSet getDataSet() {
		return dataSet;
	}
	
	/**
	 * The record itself, which a cached result hands back to new DataSet(name, list).
	 */
	public Record getData() {
		return record;
	}
	
	public Map<String, Object> toMap() {
		return record.getColumns();
	}

	@Override
	public String toJson(StringBuilder sb) {
		return record.toJson(sb);
	}
	
}
