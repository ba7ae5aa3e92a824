/*
 * Static helpers over plain collections and iterables: converting them to lists and sets, joining
 * elements into a StringBuilder, and concatenating two ArrayLists. toSet feeds its input through
 * toCollection into a LinkedHashSet, so first-seen order is kept and duplicates drop out. toList
 * and toSet return the shared immutable empty results for no elements and single-element wrappers
 * for one element. joinTo routes any failure through rethrow, so checked throwables escape without
 * being declared.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class CollectionUtils extends IterableRoot {

    // Size of a collection, or 10 as a default guess for other iterables.
    public static int sizeOrDefault(Iterable iterable) {
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        return 10;
    }

    public static Object first(List list) {
        // Gives a NoSuchElementException on an empty list instead of the index error that get(0)
        // would raise.
        if (list.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static final Appendable joinTo(Collection collection, StringBuilder sb, CharSequence separator, CharSequence prefix, CharSequence postfix, CharSequence truncated, Callback1 transform) {
        try {
            sb.append(prefix);
            int i = 0;
            for (Object obj : collection) {
                // Elements are counted from one so the separator goes before every element but the
                // first; for [a, b] with separator ", " and prefix "[" and postfix "]" the builder
                // gains "[a, b]".
                i++;
                if (i > 1) {
                    sb.append(separator);
                }
                if (transform != null) {
                    sb.append((CharSequence) transform.call(obj));
                } else if (obj != null ? obj instanceof CharSequence : true) {
                    sb.append((CharSequence) obj);
                } else if (obj instanceof Character) {
                    sb.append(((Character) obj).charValue());
                } else {
                    sb.append((CharSequence) obj.toString());
                }
            }
            sb.append(postfix);
            return sb;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static ArrayList plus(ArrayList first, ArrayList second) {
        // Presizing to the sum of both sizes avoids regrowth; elements of first come before those
        // of second.
        ArrayList result = new ArrayList(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    /**
     * The unchecked cast to T lets any throwable, checked ones included, be thrown without a
     * throws clause; the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public static final void toCollection(Iterable iterable, AbstractCollection abstractCollection) {
        // Forces a NullPointerException on a null iterable before anything is added.
        iterable.getClass();
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            abstractCollection.add(iterator.next());
        }
    }

    public static List toList(Collection collection) {
        collection.getClass();
        int size = collection.size();
        if (size == 0) {
            return Collections.EMPTY_LIST;
        }
        // With exactly one element a List is read by index rather than through an iterator.
        return size != 1 ? new ArrayList(collection) : ZoneGazeUtils.singletonListOf(collection instanceof List ? ((List) collection).get(0) : collection.iterator().next());
    }

    public static Set toSet(Iterable iterable) {
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return Collections.EMPTY_SET;
            }
            if (size != 1) {
                // For example [a, b, a] has size 3, so the set is presized for 3 but ends up
                // holding a and b in that order.
                LinkedHashSet linkedHashSet = new LinkedHashSet(ZoneGazeUtils.capacityFor(collection.size()));
                toCollection(iterable, linkedHashSet);
                return linkedHashSet;
            }
            return Collections.singleton(iterable instanceof List ? ((List) iterable).get(0) : collection.iterator().next());
        }
        // Without a known size the set is filled first and then narrowed to the empty or singleton
        // form by its final count.
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        toCollection(iterable, linkedHashSet);
        int size = linkedHashSet.size();
        if (size == 0) {
            return Collections.EMPTY_SET;
        }
        if (size != 1) {
            return linkedHashSet;
        }
        return Collections.singleton(linkedHashSet.iterator().next());
    }
}
