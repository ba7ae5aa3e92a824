/*
 * Stores key/value pairs in one flat Object array and finds keys by a linear scan with null-safe
 * equality, so lookup, put and remove each cost a pass over size pairs. put overwrites the value
 * of an existing key in place, or appends a new pair and doubles the array when it is full.
 * removeAt shifts the later pairs down, so pairs stay contiguous and in insertion order. keySet
 * returns a set view built over this table.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

/**
 * An array map: key i at array[2i], its value at array[2i + 1]; ArrayTableView and the Map* classes
 * are its views.
 */
public final class ArrayTable {
    public Object[] array = new Object[8];
    public int size;

    public int indexOfKey(Object key) {
        for (int i = 0; i < size; i++) {
            // Keys sit at even slots, so i << 1 turns a pair index into its key slot. The method
            // returns the pair index, not the slot.
            if (ZoneGazeUtils.equalsNullSafe(array[i << 1], key)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(Object value) {
        for (int i = 0; i < size; i++) {
            if (ZoneGazeUtils.equalsNullSafe(array[(i << 1) + 1], value)) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object old = array[(index << 1) + 1];
            array[(index << 1) + 1] = value;
            return old;
        }
        // The array is full when twice the pair count equals its length. With the initial 8 slots,
        // the fifth put (size 4, 4 << 1 == 8) doubles the array to 16 before writing.
        if ((size << 1) == array.length) {
            array = Arrays.copyOf(array, array.length << 1);
        }
        array[size << 1] = key;
        array[(size << 1) + 1] = value;
        size++;
        return null;
    }

    public Object remove(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }

    public Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        // Moves every pair after index down by one pair. For size 3 and index 0, it copies 4 slots
        // from position 2 to position 0.
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
        size--;
        // Nulls the now-duplicated last pair, so no slot at or past size keeps a reference.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
        return old;
    }

    public void clear() {
        Arrays.fill(array, null);
        size = 0;
    }

    public Set keySet() {
        return new MapSetView(new ArrayTableView(this), 1);
    }
}
