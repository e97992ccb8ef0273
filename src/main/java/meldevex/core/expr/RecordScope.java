/*
 * Variable scope that reads names from the bound Record's columns but sends writes and removals to
 * its parent scope, so assignments never change the record. A record must be bound through
 * ScriptContext.bindRecord before any lookup.
 */
package meldevex.core.expr;

import meldevex.core.db.Record;
import meldevex.core.eval.VariableScope;

import java.util.Map;

class RecordScope extends VariableScope {
	
	private Record record;
	
	public Record getRecord() {
		return record;
	}
	
	public void setRecord(Record record) {
		this.record = record;
	}

	@Override
	public boolean hasOwn(Object name) {
		return this.record.containsColumn((String)name);
	}
	@Override
	public Object getOwn(Object name) {
		return this.record.getData((String)name);
	}

	@Override
	public void putOwn(Object name, Object value) {
		this.getParent().putOwn(name, value);
	}
	
	@Override
	public void putAll(Map<Object, Object> table) {
		this.getParent().putAll(table);
	}

	@Override
	public void removeOwn(Object name) {
		this.getParent().removeOwn(name);
	}
	
}
