package unnamed;

/**
 * Callback that takes one value and returns a result, usually UnitResult.UNIT.
 */
public interface ValueCallback2 {
    Object fill(Object row);
}
