/*
 * Wraps an ArrayTable whose backing array holds each entry as a pair of slots. It reads one slot
 * of an entry, removes entries by index, and copies one slot of every entry into an array; a
 * static helper tests two sets for equality.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Set;

public final class ArrayTableView {
   public MapSetView entrySet;
   public MapSetView keySet;
   public MapValuesCollection values;
   public final ArrayTable table;

   public ArrayTableView(ArrayTable table) {
      this.table = table;
   }

   /**
    * Same reference counts as equal. Otherwise setB must be a Set of the same size whose elements
    * setA all contains. A NullPointerException or ClassCastException from the containment check is
    * reported as not equal.
    */
   public static boolean setEquals(Set setA, Object setB) {
      if(setA != setB) {
         if(setB instanceof Set) {
            Set set1 = (Set)setB;

            boolean result;
            try {
               if(setA.size() == set1.size() && setA.containsAll(set1)) {
                  return true;
               }

               result = false;
            } catch (NullPointerException ignored) {
               return false;
            } catch (ClassCastException ignored) {
               return false;
            }

            return result;
         }

         return false;
      }

      return true;
   }

   // Entries are stored as interleaved pairs; offset selects the slot within a pair.
   public Object getValue(int index, int offset) {
      // For example, index 3 with offset 1 reads array[7], the second slot of the fourth pair.
      return this.table.array[(index << 1) + offset];
   }

   public void removeAt(int index) {
      this.table.removeAt(index);
   }

   /**
    * Follows the Collection.toArray contract. A too-short array is replaced by a new one of its
    * component type sized to the entry count, and a longer one gets null after the last copy; for
    * example, 2 entries copied into length 4 set index 2 to null.
    */
   public Object[] toArray(Object[] array, int offset) {
      int size = this.table.size;
      int length = array.length;
      Object[] target = array;
      if(length < size) {
         target = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
      }

      for(int i = 0; i < size; ++i) {
         target[i] = this.getValue(i, offset);
      }

      if(target.length > size) {
         target[size] = null;
      }

      return target;
   }
}
