/*
 * Holds one mutable int that code can share and update in place.
 */
package unnamed;

public final class IndexHolder {
    public int value;
}
