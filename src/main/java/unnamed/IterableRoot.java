package unnamed;

/**
 * Declares nothing; subclasses reach the CollectionUtils2 helpers through IterableBase.
 */
public abstract class IterableRoot extends IterableBase {
}
