/*
 * Forwards Step's perform to execute and bindParams to doBindParams, so a concrete operation
 * implements only those two and isWritable. Both forwardings are plain delegations with no work of
 * their own.
 */
package meldevex.core.operation;

import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

/**
 * A data operation of a templet.
 */
public abstract class Operation extends Step {
    private static final long serialVersionUID = -4093716502817467415L;

    @Override
    public boolean perform(ScriptContext context) {
        return execute(context);
    }

    protected abstract boolean execute(ScriptContext context);

    public abstract boolean isWritable();

    @Override
    public void bindParams(TemplateResolver resolver) {
        doBindParams(resolver);
    }

    protected abstract void doBindParams(TemplateResolver resolver);
}
