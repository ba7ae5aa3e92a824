package unnamed;

/**
 * Declares nothing; subclasses reach the ListUtils helpers through IterableBase.
 */
public abstract class IterableRoot extends IterableBase {
}
