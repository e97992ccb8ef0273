/*
 * Pairs a name with the formula that computes it and keeps the computed value, which stays null
 * until setValue is called; name and formula are fixed at construction.
 */
package meldevex.core.operation;

import meldevex.core.eval.Formula;

/**
 * A named multi-valued expression and, once evaluated, its value.
 */
public class ValueEntry {
    private String name;
    private Formula source;
    private Object value;

    public ValueEntry(String name, Formula source) {
        this.name = name;
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public Formula getSource() {
        return source;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
