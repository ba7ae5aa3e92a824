/*
 * Iterates ints from first up to last by step, boxing each value as an Object. last is fixed in
 * the constructor to a value the step actually lands on, so the iterator can stop on equality.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An integer progression from first to last by step; last is the last value the step reaches.
 */
public class IntRangeBase implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntRangeBase(int start, int endInclusive, int step) {
        this.first = start;
        // Rounds the end down to the last value reached from start, with the difference taken in
        // long. Start 1, end 10 and step 4 give 10 - (9 % 4) = 9, so the values are 1, 5, 9. When
        // start exceeds end, last stays at end and the range is empty.
        this.last = start > endInclusive ? endInclusive : endInclusive - (int) (((long) endInclusive - start) % step);
        this.step = step;
    }

    public boolean isEmpty() {
        return first > last;
    }

    @Override
    public final Iterator iterator() {
        return new Iterator() {
            int next = first;
            boolean hasNext = first <= last;

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public Object next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }
                int value = next;
                // Stops on reaching last rather than on next > last, so next never steps past last
                // and cannot overflow near Integer.MAX_VALUE.
                if (value == last) {
                    hasNext = false;
                } else {
                    next += step;
                }
                return value;
            }
        };
    }
}
