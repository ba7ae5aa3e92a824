/*
 * Lazily splits a string into lines, breaking on \n, \r or a \r\n pair, and returns each line
 * without its break. hasNext finds the next break from position and caches the result in state,
 * lineEnd and nextIndex; next consumes it and moves position past the break. Empty text yields one
 * empty line, and a trailing break yields a final empty line.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitIterator implements Iterator {
   public final String text;
   public int position;
   // 0 = not computed, 1 = next line ready, 2 = done
   public int state;
   // Length of the line break after the pending line; -1 once the text is exhausted
   public int nextIndex;
   public int lineEnd;

   @Override
   public final boolean hasNext() {
      int currentState = state;
      if (currentState != 0) {
         return currentState == 1;
      }
      if (nextIndex < 0) {
         state = 2;
         return false;
      }
      String string = text;
      int end = string.length();
      int delimiterLength = 2;
      int i = position;
      while (true) {
         if (i >= string.length()) {
            delimiterLength = -1;
            break;
         }
         char c = string.charAt(i);
         if (c != '\n' && c != '\r') {
            i++;
            continue;
         }
         // A lone \r or \n counts as one character, while \r followed by \n keeps the default
         // length of 2. For example, with "a\r\nb" the first line is "a" and position moves to 3.
         if (c != '\r' || i + 1 >= string.length() || string.charAt(i + 1) != '\n') {
            delimiterLength = 1;
         }
         end = i;
         break;
      }
      state = 1;
      nextIndex = delimiterLength;
      lineEnd = end;
      return true;
   }

   @Override
   public final Object next() {
      if (!hasNext()) {
         throw new NoSuchElementException();
      } else {
         state = 0;
         int end = lineEnd;
         int start = position;
         // On the last segment nextIndex is -1, so position becomes length minus 1 and the next
         // hasNext reports the end.
         position = nextIndex + end;
         return text.subSequence(start, end).toString();
      }
   }

   @Override
   public final void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }

   public SplitIterator(String text) {
      super();
      this.text = text;
   }
}
