/*
 * Wraps a Class and defines equality, hashing and text for it: two holders are equal when
 * ZoneGazeUtils.toBoxedClass gives equal classes for both, and the hash comes from that same
 * class, so equal holders hash alike. Static initialization pairs each of the 23 Callback
 * interfaces with its position in the list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TypeHolder implements ClassReference {
    public final Class type;

    static {
        // Pairs each function interface with its arity; the resulting map is not kept
        Iterable functionClasses = ListUtils.listOf(new Class[]{Callback.class, Callback1.class, Callback2.class, Callback3.class, Callback4.class, Callback5.class, Callback6.class,
                Callback7.class, Callback8.class, Callback9.class, Callback10.class, Callback11.class, Callback12.class, Callback13.class, Callback14.class, Callback15.class, Callback16.class,
                Callback17.class, Callback18.class, Callback19.class, Callback20.class, Callback21.class, Callback22.class});
        ArrayList pairs = new ArrayList(CollectionUtils.sizeOrDefault(functionClasses));
        int i = 0;
        // index counts from 0, so Callback gets 0, Callback1 gets 1 and Callback22 gets 22.
        int index = 0;
        for (Object obj : functionClasses) {
            int next = index + 1;
            // An index that wrapped past Integer.MAX_VALUE would turn negative; this stops before
            // such a pair is added.
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            pairs.add(new Pair((Class) obj, Integer.valueOf(index)));
            index = next;
        }
        int size = pairs.size();
        if (size != 0) {
            if (size != 1) {
                Map map = new LinkedHashMap(ZoneGazeUtils.capacityFor(pairs.size()));
                int count = pairs.size();
                while (i < count) {
                    Object obj = pairs.get(i);
                    i++;
                    Pair pair = (Pair) obj;
                    map.put(pair.first, pair.second);
                }
            } else {
                Pair pair = (Pair) pairs.get(0);
                pair.getClass();
                Collections.singletonMap(pair.first, pair.second).getClass();
            }
        }
    }

    public TypeHolder(Class cls) {
        this.type = cls;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof TypeHolder) && ZoneGazeUtils.toBoxedClass(this).equals(ZoneGazeUtils.toBoxedClass((TypeHolder) obj));
    }

    public final int hashCode() {
        return ZoneGazeUtils.toBoxedClass(this).hashCode();
    }

    public final String toString() {
        // Appends a fixed note after the class's own text, e.g. "class java.lang.String (Kotlin
        // reflection is not available)".
        return this.type + " (Kotlin reflection is not available)";
    }
}
