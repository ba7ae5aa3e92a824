package unnamed;

/**
 * Declares nothing; subclasses inherit the static helpers of CollectionUtils2.
 */
public abstract class IterableBase extends CollectionUtils2 {
}
