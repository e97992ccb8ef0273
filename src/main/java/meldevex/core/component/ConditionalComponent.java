/*
 * Adds an optional guard condition to a component: execute runs the subclass's executeBody only
 * when the condition holds, and otherwise records the skip and lets the calculation go on.
 * Template resolution rewrites the condition first and then hands the resolver to the subclass
 * through resolveBody.
 */
package meldevex.core.component;

import meldevex.common.model.Prop;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.MeldevexSettings;

public abstract class ConditionalComponent extends BaseComponent {

    @Prop(name = "condition")
    protected String condition;// 执行条件


    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Only a result equal to Boolean.TRUE counts as met; false, null or any non-Boolean result
     * skips the body, while a null condition always runs it.
     */
    protected boolean isConditionMet(ScriptContext context) {
        return this.condition != null ? Boolean.TRUE.equals(ExprKit.evaluate(this.condition, context)) : true;
    }


    protected void skipExecution(ScriptContext context) {
        if (MeldevexSettings.developMode) {
            MeldevexLog.sys().info("[" + this.getName() + "]不满足执行条件，跳过计算处理");
        }
        // Marks the context with this component's name as a flag; no value is published for a
        // skipped component.
        context.addFlag(name);
    }

    @Override
    public boolean execute(ScriptContext context) {
        if (isConditionMet(context)) {
            return executeBody(context);
        } else {
            skipExecution(context);
        }
        // A skip returns true, so a false condition never halts the calculation; only executeBody
        // can return false.
        return true;
    }

    protected abstract boolean executeBody(ScriptContext context);

    @Override
    public void accept(TemplateResolver resolver) {
        if (this.condition != null) {
            String r = resolver.resolveActive(this.condition, TemplateResolver.VALUE_MARKER, this);
            // A null result from the resolver leaves the condition unchanged.
            if (r != null) this.condition = r;
        }
        resolveBody(resolver);
    }

    protected abstract void resolveBody(TemplateResolver resolver);
}
