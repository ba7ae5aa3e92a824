package unnamed;

/**
 * Callback that takes one value and returns a result, usually ViewHelper.UNIT.
 */
public interface Callback1 {
    /**
     * Receives the single argument; MethodReference returns ViewHelper.UNIT whatever it is given.
     */
    Object call(Object value);
}
