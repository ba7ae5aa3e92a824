package unnamed;

import java.util.Collection;

public abstract class CollectionUtils2 extends ListUtils {

    // Size of a collection, or 10 as a default guess for other iterables.
    public static int size2(Iterable iterable) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        // The guess is only a size hint; the iterable is not iterated.
        return 10;
    }
}
