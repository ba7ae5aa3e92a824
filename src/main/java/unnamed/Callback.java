/*
 * A no-argument function that returns an Object from call().
 */
package unnamed;

public interface Callback {
    Object call();
}
