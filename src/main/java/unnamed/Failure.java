/*
 * Wraps a Throwable as a serializable value whose equality, hash and text come entirely from the
 * wrapped cause, so two wrappers of equal causes compare equal.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final java.lang.Throwable cause;

    public Failure(java.lang.Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        return (other instanceof Failure) && this.cause.equals(((Failure) other).cause);
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.cause + ')';
    }
}
