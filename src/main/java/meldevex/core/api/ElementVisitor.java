/*
 * Visitor callback that receives a ScriptContext to act on.
 */
package meldevex.core.api;

import meldevex.core.expr.ScriptContext;

public interface ElementVisitor {

    void visit(ScriptContext scriptCtx);
}
