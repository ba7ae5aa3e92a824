package unnamed;

/**
 * Callback that takes one value and returns a result, usually ViewHelper.UNIT.
 */
public interface ValueCallback2 {
    Object fill(Object row);
}
