/*
 * Iterator over an ArrayTableView's entries that returns itself as the Map.Entry on every step, so
 * one entry object reflects whichever position the iterator is at. The valid flag is set by next
 * and cleared by remove; the entry methods throw while it is false, so the entry cannot be used
 * before the first next or after a removal. Keys and values are read through getValue with column
 * 0 and column 1.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public final class MapEntryIterator implements Iterator, Map.Entry {
   public final ArrayTableView map;
   public boolean valid;
   public int last;
   public int index;

   public MapEntryIterator(ArrayTableView map) {
      this.map = map;
      this.valid = false;
      // The end bound is taken once from the table size, and only this iterator's remove lowers
      // it. Example: size 3 gives last 2, so next can advance index from -1 up to 2.
      this.last = map.table.size - 1;
      this.index = -1;
   }

   @Override
   public final boolean equals(Object other) {
      if (!this.valid) {
         throw new IllegalStateException("This container does not support retaining Map.Entry objects");
      }
      if (!(other instanceof Map.Entry)) {
         return false;
      }
      Map.Entry entry = (Map.Entry) other;
      Object key = entry.getKey();
      Object ownKey = this.map.getValue(this.index, 0);
      // Keys match when identical or equal by equals; a null key only matches a null key.
      if (key != ownKey && (key == null || !key.equals(ownKey))) {
         return false;
      }
      Object value = entry.getValue();
      Object ownValue = this.map.getValue(this.index, 1);
      return value == ownValue || value != null && value.equals(ownValue);
   }

   @Override
   public final Object getKey() {
      if (!this.valid) {
         throw new IllegalStateException("This container does not support retaining Map.Entry objects");
      }
      return this.map.getValue(this.index, 0);
   }

   @Override
   public final Object getValue() {
      if (!this.valid) {
         throw new IllegalStateException("This container does not support retaining Map.Entry objects");
      }
      return this.map.getValue(this.index, 1);
   }

   @Override
   public final boolean hasNext() {
      return this.index < this.last;
   }

   @Override
   public final int hashCode() {
      if (!this.valid) {
         throw new IllegalStateException("This container does not support retaining Map.Entry objects");
      }
      Object key = this.map.getValue(this.index, 0);
      Object value = this.map.getValue(this.index, 1);
      // Key hash XOR value hash, with 0 for nulls, as Map.Entry specifies, so these entries hash
      // alike with entries from other maps.
      return (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
   }

   @Override
   public final Object next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      }
      ++this.index;
      this.valid = true;
      return this;
   }

   @Override
   public final void remove() {
      if (!this.valid) {
         throw new IllegalStateException();
      }
      this.map.removeAt(this.index);
      // Stepping index back makes the following next read this same position again, and last drops
      // by one to match the smaller table.
      --this.index;
      --this.last;
      this.valid = false;
   }

   @Override
   public final Object setValue(Object value) {
      if (!this.valid) {
         throw new IllegalStateException("This container does not support retaining Map.Entry objects");
      }
      ArrayTable table = this.map.table;
      // values sit at the odd slots of the key/value array
      int slot = (this.index << 1) + 1;
      Object[] array = table.array;
      Object previous = array[slot];
      array[slot] = value;
      return previous;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.getKey());
      builder.append('=');
      builder.append(this.getValue());
      return builder.toString();
   }
}
