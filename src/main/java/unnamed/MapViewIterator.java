/*
 * Iterates one column of an ArrayTableView by index up to a size snapshot taken at creation. The
 * snapshot shrinks with each remove made through the iterator, so rows removed from the table by
 * other means are not reflected in hasNext.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the table by index for one kind of element, reading through map.getValue.
 */
public final class MapViewIterator implements Iterator {
   public int index;
   public final ArrayTableView map;
   public boolean canRemove;
   public final int kind;
   public int expectedSize;

   public MapViewIterator(ArrayTableView map, int kind) {
      this.map = map;
      this.canRemove = false;
      this.kind = kind;
      this.expectedSize = map.table.size;
   }

   @Override
   public final boolean hasNext() {
      return this.index < this.expectedSize;
   }

   @Override
   public final Object next() {
      if (!this.hasNext()) {
         throw new NoSuchElementException();
      }
      Object element = this.map.getValue(this.index, this.kind);
      this.index++;
      this.canRemove = true;
      return element;
   }

   @Override
   public final void remove() {
      if (!this.canRemove) {
         throw new IllegalStateException();
      }
      // Steps index back to the removed row's slot and lowers the bound by one, so the walk covers
      // the same remaining count; a second remove without a next throws IllegalStateException.
      int removed = --this.index;
      this.expectedSize--;
      this.canRemove = false;
      this.map.removeAt(removed);
   }
}
