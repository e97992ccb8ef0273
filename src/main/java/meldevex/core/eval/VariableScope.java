/*
 * Forms a chain of variable scopes, each with an optional parent. Subclasses store their own
 * variables through the abstract hasOwn, getOwn, putOwn, putAll and removeOwn methods. lookup and
 * hasInChain walk toward the root when the current scope lacks a name. onPut and onReset are empty
 * hooks that subclasses may override.
 */
package meldevex.core.eval;

import java.util.Map;

/**
 * 变量作用域
 */
public abstract class VariableScope {

    private VariableScope parent;

    public VariableScope getParent() {
        return parent;
    }

    public void setParent(VariableScope parent) {
        this.parent = parent;
    }

    /**
     * 获取指定变量的值.如果当前作用域不包含指定的变量,则在父作用域中查找
     */
    protected Object lookup(Object ref) {
        Object v = getOwn(ref);
        // The parent is consulted only when the local value is null and the name is not held
        // locally. A name stored here with a null value therefore shadows the parent and yields
        // null.
        if (v == null && parent != null && !hasOwn(ref)) {
            v = parent.lookup(ref);
        }
        return v;
    }

    /**
     * 当前作用域或其父作用域是否包含指定的变量.
     */
    protected boolean hasInChain(Object ref) {
        if (hasOwn(ref)) {
            return true;
        }
        // Recurses up the chain until some scope holds the name, or until the root answers false.
        return parent != null ? parent.hasInChain(ref) : false;
    }

    public abstract boolean hasOwn(Object ref);

    public abstract Object getOwn(Object ref);

    public abstract void putOwn(Object ref, Object value);

    public abstract void putAll(Map<Object, Object> values);

    public abstract void removeOwn(Object key);

    /**
     * 空实现,供子类覆盖
     */
    public void onPut(Object key) {}
    
    /**
     * 空实现,供子类覆盖
     */
    public void onReset(){
    }
    
}
