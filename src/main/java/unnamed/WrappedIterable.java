/*
 * Each call to iterator() returns a new SubstringMatchIterator over the same LayoutBuilder.
 */
package unnamed;

import java.util.Iterator;

public final class WrappedIterable implements Iterable {
    public final LayoutBuilder source;

    public WrappedIterable(LayoutBuilder layoutBuilder) {
        this.source = layoutBuilder;
    }

    @Override
    public final Iterator iterator() {
        return new SubstringMatchIterator(this.source);
    }
}
