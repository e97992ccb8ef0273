package meldevex.core.operation;

import meldevex.core.eval.ExprNode;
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
        return formula.getRoot() != null && refersVariable(formula.getRoot());
    }

    static boolean refersVariable(ExprNode node) {
        return findNode(node, false);
    }

    /**
     * True when the expression refers to a grid cell, whose replicas give one value per row.
     */
    public static boolean refersCell(Formula formula) {
        return formula.getRoot() != null && findNode(formula.getRoot(), true);
    }

    private static boolean findNode(ExprNode node, boolean cellOnly) {
        if (node == null) {
            return false;
        }
        if (cellOnly ? node.isCellRef() : node.isSingleE()) {
            return true;
        }
        if (findNode(node.getLeft(), cellOnly) || findNode(node.getRight(), cellOnly)) {
            return true;
        }
        if (node.getArgs() != null) {
            for (ExprNode arg : node.getArgs()) {
                if (findNode(arg, cellOnly)) {
                    return true;
                }
            }
        }
        return false;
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
