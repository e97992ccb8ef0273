/*
 * Signals that evaluating an item needed a value still being calculated. value holds the
 * referenced item, and other holds the item being evaluated once Calculator fills it in.
 * Calculator sets deferred when it judges a cycle unsolvable. The message is null unless
 * setMessage supplies one, since no constructor passes a message.
 */
package meldevex.core.calc;

/**
 * 表示循环应用一个值,即循环计算.
 */

public class CyclicRefException extends RuntimeException {
    private static final long serialVersionUID = 4008324771747588673L;
    private Object value;
    private Object other;
    private boolean deferred;
    private String message;

    public CyclicRefException(Object reference) {
        this.value = reference;
    }

    public CyclicRefException(Object reference, boolean deferred) {
        this.value = reference;
        this.deferred = deferred;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOther() {
        return other;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public boolean isDeferred() {
        return deferred;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public String getMessage() {
        return (this.message != null) ? this.message : super.getMessage();
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
