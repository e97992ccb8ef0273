/*
 * Unchecked exception that carries only a message and no cause.
 */
package meldevex.core.db;

public class NestedTransactionException extends RuntimeException {

    private static final long serialVersionUID = 7933557736005738819L;

    public NestedTransactionException(String message) {
        super(message);
    }
}
