/*
 * Base for calculation components that carry a name, description and cache id as model properties
 * and run inside a ScriptContext. Callers use evaluate, which brackets the subclass's execute with
 * CalcLog start and end entries and passes its boolean on. The type queries see through a
 * RefComponent to its target, so a reference answers as the component it points to.
 */
package meldevex.core.component;

import meldevex.common.model.Prop;
import meldevex.core.calc.CalcLog;
import meldevex.core.calc.Evaluable;
import meldevex.core.expr.ScriptContext;
import meldevex.core.model.CommentBase;

public abstract class BaseComponent extends CommentBase implements Evaluable {

    @Prop(name = "name")
    protected String name;

    @Prop(name = "description", filters = 10)
    protected String description;

    @Prop(name = "cache_id")
    protected String cacheId;


    public String getName() {

        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    /**
     * 执行组件, 将结果发布到上下文
     *
     * @return false 时停止后续的计算
     */
    protected abstract boolean execute(ScriptContext context);

    @Override
    public boolean evaluate(ScriptContext context) {
        CalcLog.logStart(this);
        boolean result = execute(context);
        CalcLog.logEnd(this);
        return result;
    }

    public boolean isInstanceOf(Class<?> clazz) {
        // For a reference whose target could not be loaded, unwrap gives null and the check
        // answers false rather than throwing.
        Object c = unwrap(this);
        return c != null ? clazz.isAssignableFrom(c.getClass()) : false;
    }

    /**
     * Unchecked cast: a mismatched class is not caught here but only where the caller uses the
     * result.
     */
    public <T> T resolveAs(Class<T> clazz) {
        return (T) unwrap(this);
    }

    public Class<?> getResolvedClass() {
        Object c = unwrap(this);
        return c != null ? c.getClass() : null;
    }

    public boolean isReference() {
        return this instanceof RefComponent;
    }

    /**
     * A reference is replaced by its target, which may start the target's lazy loading; any other
     * component is returned as is.
     */
    private static Object unwrap(BaseComponent component) {
        return component instanceof RefComponent ? ((RefComponent) component).getTarget() : component;
    }

    /**
     * Non-components, including null, answer false.
     */
    public static boolean isComponentInstance(Object object, Class<?> clazz) {
        return object instanceof BaseComponent ? ((BaseComponent) object).isInstanceOf(clazz) : false;
    }
}
