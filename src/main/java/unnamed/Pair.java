/*
 * A serializable pair of two objects held in final fields. Pairs are compared component by
 * component with ZoneGazeUtils.equalsNullSafe and printed as "(first, second)".
 */
package unnamed;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only another Pair can be equal, and because Pair is final no subclass can take part.
        if (!(other instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) other;
        if (!ZoneGazeUtils.equalsNullSafe(first, pair.first)) {
            return false;
        }
        if (!ZoneGazeUtils.equalsNullSafe(second, pair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = this.first;
        // A null component hashes as 0, and first is weighted by 31: ("a", null) gives 97 * 31 =
        // 3007.
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        return hashCode + (obj2 != null ? obj2.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ")";
    }
}
