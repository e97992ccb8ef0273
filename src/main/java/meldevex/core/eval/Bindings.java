package meldevex.core.eval;

import meldevex.core.expr.TemplateScope;

/**
 * Variable bindings: a stack of scopes over a root scope. Reads walk from the current scope up to the
 * root.
 */
public class Bindings {

	protected VariableScope root;
	/**
	 * 当前作用域
	 */
	protected VariableScope scope;

	public Bindings() {
		this(new TemplateScope());
	}

	public Bindings(VariableScope root) {
		this.root = root;
		this.scope = root;
	}

	/**
	 * 进入一个新的子作用域
	 */
	public void push() {
		pushScope(new TemplateScope());
	}

	public void pushScope(VariableScope child) {
		child.setParent(scope);
		scope = child;
	}

	/**
	 * Leaves the current scope; the root is never popped.
	 */
	public void pop() {
		if (scope != root && scope.getParent() != null) {
			scope = scope.getParent();
		}
	}

	/**
	 * 写入当前作用域
	 */
	public void put(Object key, Object value) {
		scope.putOwn(key, value);
	}

	/**
	 * Writes into the scope that holds the variable, or the current one when no scope holds the key.
	 */
	public void assignInChain(Object key, Object value) {
		for (VariableScope s = scope; s != null; s = s.getParent()) {
			if (s.hasOwn(key)) {
				s.putOwn(key, value);
				return;
			}
		}
		scope.putOwn(key, value);
	}

	/**
	 * 在模板级(根)作用域发布命名值
	 */
	public void putNamedObject(String name, Object value) {
		root.putOwn(name, value);
	}

	public Object getValue(Object key) {
		return scope.lookup(key);
	}

	public boolean has(Object key) {
		return scope.hasInChain(key);
	}

	/**
	 * Finds the scope of the given type: the current one, and with inChain its parents too.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findScope(Class<T> type, boolean inChain) {
		for (VariableScope s = scope; s != null; s = inChain ? s.getParent() : null) {
			if (type.isInstance(s)) {
				return (T) s;
			}
		}
		return null;
	}
}
