/*
 * Unchecked exception for database failures, built from a message, a cause or both.
 */
package meldevex.core.db;

public class MeldevexDbException extends RuntimeException {

    private static final long serialVersionUID = 342820722361408621L;

    public MeldevexDbException(String message) {
        super(message);
    }

    public MeldevexDbException(Throwable cause) {
        super(cause);
    }

    public MeldevexDbException(String message, Throwable cause) {
        super(message, cause);
    }
}
