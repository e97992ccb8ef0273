package meldevex.core.operation;

import meldevex.core.eval.Formula;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the multi-valued expressions of an operation. DbOperation.evaluateRows turns them into rows,
 * and each registered expression is replaced by one that reads its value from the bound row.
 */
public class ExpressionEngine {
    private List<ValueEntry> entries = new ArrayList<ValueEntry>();

    /**
     * An expression that reads a variable may give a list of values; a literal gives one value.
     */
    public static boolean isMultiValued(Formula formula) {
        return !ExprKit.listNames(formula, null).isEmpty();
    }

    /**
     * Returns the expression that reads the value bound under name for the current row.
     */
    public Formula register(Formula formula, ScriptContext context, String name) {
        entries.add(new ValueEntry(name, formula));
        return ExprKit.compile(name);
    }

    List<ValueEntry> getEntries() {
        return entries;
    }
}
