/*
 * Unchecked exception type whose only constructor takes no message or cause.
 */
package meldevex.core.api;

public class TempletException extends RuntimeException {
    private static final long serialVersionUID = 5303371800132152390L;

    public TempletException() {
        super();
    }
}
