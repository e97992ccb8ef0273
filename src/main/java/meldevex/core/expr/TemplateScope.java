/*
 * Variable scope that answers lookups from the attached template's components first and from its
 * own map second. Writes and removals only touch the map, so a component shadows any variable with
 * the same key and cannot be replaced or removed through this scope.
 */
package meldevex.core.expr;

import meldevex.core.api.ComponentNode;
import meldevex.core.api.Scope;
import meldevex.core.eval.VariableScope;

import java.util.HashMap;
import java.util.Map;

/**
 * 模板查询过程中使用到的作用域
 */
public class TemplateScope extends VariableScope {
    private Scope template;
    private Map<Object, Object> vars;

    public TemplateScope() {
        this.vars = new HashMap<>();
    }

    /**
     * 设置模板
     */
    public void setTemplate(Scope template) {
        this.template = template;
        // The template must not be null here, and it is reset every time it is attached.
        template.reset();
    }

    @Override
    public boolean hasOwn(Object key) {
        // Once a template is set, keys must be strings, because they are cast before the component
        // lookup.
        if (this.template != null && this.template.getComponents().containsKey((String) key)) {
            return true;
        }

        return vars.containsKey(key);
    }

    @Override
    public Object getOwn(Object key) {
        if (this.template != null) {
            ComponentNode cmp = this.template.getComponents().get((String) key);
            if (cmp != null) return cmp;
        }

        return vars.get(key);
    }

    @Override
    public void putOwn(Object key, Object value) {
        vars.put(key, value);
    }

    @Override
    public void putAll(Map<Object, Object> vars) {
        this.vars.putAll(vars);
    }

    @Override
    public void removeOwn(Object key) {
        vars.remove(key);
    }
}
