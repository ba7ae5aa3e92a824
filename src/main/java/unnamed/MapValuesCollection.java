/*
 * Live view of an ArrayTableView's values: reads, searches and removals go straight to the
 * underlying table, so removing a value removes its whole key/value entry. Adding is unsupported,
 * and clear empties the whole table, keys included.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class MapValuesCollection implements Collection {
   public final ArrayTableView map;

   public MapValuesCollection(ArrayTableView map) {
      this.map = map;
   }

   @Override
   public final boolean add(Object value) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(Collection elements) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final void clear() {
      this.map.table.clear();
   }

   @Override
   public final boolean contains(Object value) {
      return this.map.table.indexOfValue(value) >= 0;
   }

   @Override
   public final boolean containsAll(Collection elements) {
      for (Object element : elements) {
         if (!this.contains(element)) {
            return false;
         }
      }
      return true;
   }

   @Override
   public final boolean isEmpty() {
      return this.map.table.size == 0;
   }

   @Override
   public final Iterator iterator() {
      // Column 1 selects values, matching getValue(i, 1) elsewhere.
      return new MapViewIterator(this.map, 1);
   }

   @Override
   public final boolean remove(Object value) {
      ArrayTableView map = this.map;
      // Only the entry at the index that indexOfValue reports is removed, so other entries holding
      // an equal value stay in the table.
      int index = map.table.indexOfValue(value);
      if (index >= 0) {
         map.removeAt(index);
         return true;
      }
      return false;
   }

   @Override
   public final boolean removeAll(Collection elements) {
      ArrayTableView map = this.map;
      int size = map.table.size;
      boolean changed = false;
      for (int i = 0; i < size; i++) {
         if (elements.contains(map.getValue(i, 1))) {
            map.removeAt(i);
            // After a removal the same index is checked again and the bound shrinks, so no entry
            // is skipped. Example: values a, b, b with b in the argument: i=1 removes, steps back,
            // checks index 1 again, removes again, and size ends at 1.
            i--;
            size--;
            changed = true;
         }
      }
      return changed;
   }

   @Override
   public final boolean retainAll(Collection elements) {
      ArrayTableView map = this.map;
      int size = map.table.size;
      boolean changed = false;
      for (int i = 0; i < size; i++) {
         // Same walk as removeAll with the test inverted: entries whose value is absent from the
         // argument are dropped.
         if (!elements.contains(map.getValue(i, 1))) {
            map.removeAt(i);
            i--;
            size--;
            changed = true;
         }
      }
      return changed;
   }

   @Override
   public final int size() {
      return this.map.table.size;
   }

   @Override
   public final Object[] toArray() {
      ArrayTableView map = this.map;
      int size = map.table.size;
      Object[] values = new Object[size];
      for (int i = 0; i < size; i++) {
         values[i] = map.getValue(i, 1);
      }
      return values;
   }

   @Override
   public final Object[] toArray(Object[] array) {
      return this.map.toArray(array, 1);
   }
}
