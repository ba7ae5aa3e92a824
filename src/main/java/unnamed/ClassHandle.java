/*
 * Wraps a Class so that two handles are equal, and hash alike, exactly when they hold the same
 * class. toString appends a fixed note after the class.
 */
package unnamed;

public final class ClassHandle implements ClassContainer {
    public final Class type;

    public ClassHandle(
      Class type
    ) {
        this.type = type;
    } 

    @Override
    public final boolean equals(Object object) {
        return (object instanceof ClassHandle) && type.equals(((ClassHandle) object).type);
    }

    @Override
    public final int hashCode() {
        return type.hashCode();
    }

    @Override
    public final String toString() {
        return type + " (Kotlin reflection is not available)";
    }
}
