/*
 * Set view over an ArrayTableView's table whose behaviour is chosen by kind: kind 0 acts as an
 * entry set, and any other kind as a key set. Both read rows by index through map.getValue, column
 * 0 being the key and column 1 the value. Size, emptiness and clearing go straight to the shared
 * table, so the view reads and changes the table directly. The entry view changes the table only
 * through addAll and clear; the key view supports removal and clear but not adding.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapSetView implements Set {
   public final int kind;
   public final ArrayTableView map;

   public MapSetView(ArrayTableView map, int kind) {
      this.kind = kind;
      this.map = map;
   }

   @Override
   public final boolean isEmpty() {
      switch (this.kind) {
      case 0:
         return map.table.size == 0;
      default:
         return map.table.size == 0;
      }
   }

   @Override
   public final boolean contains(Object o) {
      boolean found = false;
      switch (this.kind) {
      case 0:
         // An entry is contained only when its key is found and the stored value matches by
         // identity or equals, so a null stored value matches only a null entry value; objects
         // that are not entries are never contained.
         if (o instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) o;
            Object key = entry.getKey();
            int index = this.map.table.indexOfKey(key);
            if (index >= 0) {
               Object stored = this.map.getValue(index, 1);
               Object value = entry.getValue();
               if (stored == value || stored != null && stored.equals(value)) {
                  found = true;
               }
            }
         }

         return found;
      default:
         // A negative index from the key lookup means the key is absent.
         return map.table.indexOfKey(o) >= 0;
      }
   }

   @Override
   public final boolean containsAll(Collection elements) {
      boolean all = true;
      switch (this.kind) {
      case 0:
         for (Object o : elements) {
            if (!this.contains(o)) {
               all = false;
               break;
            }
         }
         return all;
      default:
         // Each element is checked with the table's containsKey, stopping at the first miss; an
         // empty collection gives true.
         ArrayTable table = this.map.table;
         for (Object o : elements) {
            if (!table.containsKey(o)) {
               all = false;
               break;
            }
         }
         return all;
      }
   }

   @Override
   public final int size() {
      switch (this.kind) {
      case 0:
         return this.map.table.size;
      default:
         return this.map.table.size;
      }
   }

   @Override
   public final Iterator iterator() {
      switch (this.kind) {
      case 0:
         return new MapEntryIterator(this.map);
      default:
         return new MapViewIterator(this.map, 0);
      }
   }

   @Override
   public final Object[] toArray() {
      switch (this.kind) {
      case 0:
         throw new UnsupportedOperationException();
      default:
         // Copies column 0 for indexes 0 to size - 1, so the array follows the table's index
         // order.
         int size = this.map.table.size;
         Object[] result = new Object[size];

         for (int i = 0; i < size; ++i) {
            result[i] = this.map.getValue(i, 0);
         }

         return result;
      }
   }

   @Override
   public final Object[] toArray(Object[] array) {
      switch (this.kind) {
      case 0:
         throw new UnsupportedOperationException();
      default:
         return this.map.toArray(array, 0);
      }
   }

   @Override
   public final boolean add(Object e) {
      switch (this.kind) {
      case 0:
         Map.Entry entry = (Map.Entry) e;
         throw new UnsupportedOperationException();
      default:
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public final boolean remove(Object o) {
      switch (this.kind) {
      case 0:
         throw new UnsupportedOperationException();
      default:
         ArrayTableView view = this.map;
         // Removal is by index through the view's removeAt; an absent key leaves the table
         // untouched and gives false.
         int index = view.table.indexOfKey(o);
         boolean removed;
         if (index >= 0) {
            view.removeAt(index);
            removed = true;
         } else {
            removed = false;
         }

         return removed;
      }
   }

   @Override
   public final boolean addAll(Collection elements) {
      switch (this.kind) {
      case 0:
         ArrayTable table = this.map.table;
         // The result compares sizes before and after, so it is true only when the puts changed
         // the table size.
         int oldSize = table.size;
         for (Map.Entry entry : (Collection<Map.Entry>) elements) {
            table.put(entry.getKey(), entry.getValue());
         }

         return oldSize != table.size;
      default:
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public final boolean removeAll(Collection elements) {
      switch (this.kind) {
      case 0:
         throw new UnsupportedOperationException();
      default:
         ArrayTable table = this.map.table;
         // Change is detected by comparing the table size before and after removing each element
         // as a key.
         int oldSize = table.size;
         for (Object o : elements) {
            table.remove(o);
         }

         return oldSize != table.size;
      }
   }

   @Override
   public final boolean retainAll(Collection elements) {
      switch (this.kind) {
      case 0:
         throw new UnsupportedOperationException();
      default:
         ArrayTable table = this.map.table;
         int oldSize = table.size;
         // Deletion goes through the iterator's own remove rather than the table, so the walk can
         // account for each removal; the result is whether the size changed.
         Iterator keys = ((MapSetView) table.keySet()).iterator();

         while (keys.hasNext()) {
            if (!elements.contains(keys.next())) {
               keys.remove();
            }
         }

         return oldSize != table.size;
      }
   }

   @Override
   public final void clear() {
      switch (this.kind) {
      case 0:
         this.map.table.clear();
         return;
      default:
         this.map.table.clear();
         return;
      }
   }

   @Override
   public final boolean equals(Object other) {
      switch (this.kind) {
      case 0:
         return ArrayTableView.setEquals(this, other);
      default:
         return ArrayTableView.setEquals(this, other);
      }
   }

   @Override
   public final int hashCode() {
      switch (this.kind) {
      case 0: {
         // Sums key hash XOR value hash over all rows, null counting as 0, the Map.Entry hash
         // rule; a single row whose key hashes to 3 and value to 5 gives 3 ^ 5 = 6.
         int hash = 0;
         for (int i = this.map.table.size - 1; i >= 0; i--) {
            Object key = this.map.getValue(i, 0);
            Object value = this.map.getValue(i, 1);
            hash += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
         }

         return hash;
      }
      default: {
         // Plain sum of key hashes with null as 0, as the Set contract requires; walking indexes
         // downward does not change the sum.
         int hash = 0;
         for (int i = this.map.table.size - 1; i >= 0; i--) {
            Object key = this.map.getValue(i, 0);
            hash += key == null ? 0 : key.hashCode();
         }

         return hash;
      }
      }
   }
}
