/*
 * Acts as the VariableKit callback: for each variable found in a text, it records the names that
 * variable refers to in the collector. It then substitutes the variable's value from the function
 * registry's lookup. A failed lookup becomes a single space, so resolving the rest of the text
 * continues.
 */
package meldevex.core.calc;

import meldevex.common.StrKit;
import meldevex.common.VariableKit;
import meldevex.core.eval.FunctionRegistry;
import meldevex.core.expr.ResolveListener;

class VariableResolver implements VariableKit.Context {

    final CalcRunner owner;
    
    private VariableCollector collector;
    private ResolveListener context;
    
    public VariableResolver(CalcRunner owner, VariableCollector collector, ResolveListener context) {
        this.owner = owner;
        this.collector = collector;
        this.context = context;
    }

    @Override
    public String replaceVariable(String variable) {
    	collector.recordVariables(variable, context);
    	
        try {
            return StrKit.toStr(FunctionRegistry.getInstance().lookup(variable).evaluate(null), true);
        }catch(Exception e) {
            return " ";
        }
    }
}
