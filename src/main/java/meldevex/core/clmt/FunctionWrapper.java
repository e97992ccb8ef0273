/*
 * Adapts a ClmtFunction supplied by a module to the evaluator's single-argument function type, so
 * class-backed functions sit in the same registry table as expression functions.
 */
package meldevex.core.clmt;

import meldevex.api.clmt.ClmtFunction;
import meldevex.api.clmt.FunctionArgumens;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.SingleArgFunction;

class FunctionWrapper extends SingleArgFunction {
    private String functionName;
    private ClmtFunction function;
    final ModuleLoader owner;

    public FunctionWrapper(ModuleLoader owner, String functionName, ClmtFunction function) {
        this.owner = owner;
        this.functionName = functionName;
        this.function = function;
    }

    @Override
    public Object invoke(CallArgs args) {
        // The call arguments are closed once run has returned, so the function must not keep them
        // beyond the call.
        Object result = function.run(new FunctionArgumens(args));
        args.close();
        return result;
    }

    @Override
    public String getName() {
        return functionName;
    }

}
