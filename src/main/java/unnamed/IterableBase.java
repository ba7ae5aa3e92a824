package unnamed;

/**
 * Declares nothing; subclasses inherit the static helpers of ListUtils.
 */
public abstract class IterableBase extends ListUtils {
}
