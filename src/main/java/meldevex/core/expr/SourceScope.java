/*
 * Variable scope that answers lookups from a ValueLookup but sends writes and removals to its
 * parent scope, so the source is only ever read. ScriptContext.pushSourceScope places it on top of
 * the scope chain.
 */
package meldevex.core.expr;

import meldevex.core.eval.VariableScope;
import meldevex.core.api.ValueLookup;

import java.util.Map;

class SourceScope extends VariableScope {
	
	private ValueLookup source;
	
	SourceScope(ValueLookup source) {
		this.source = source;
	}

	@Override
	public boolean hasOwn(Object name) {
		return this.source.has((String)name);
	}
	@Override
	public Object getOwn(Object name) {
		return this.source.lookup((String)name);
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
