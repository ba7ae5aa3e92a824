/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package unnamed;

public final class StateException extends RuntimeException {

    public StateException() {
    }

    public StateException(String message) {
        super(message);
    }
}
