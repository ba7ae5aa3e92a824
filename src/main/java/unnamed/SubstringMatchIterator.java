/*
 * Walks a string lazily and yields, as IntRange values, the pieces that lie between occurrences of
 * any of a list of delimiters. The text comes from input.context and the delimiter list from the
 * UnitAction held in input.activity. hasNext and next share a three-value state: -1 means the next
 * piece is not computed yet, 1 means nextMatch holds it, and 0 means the text is used up.
 * computeNext moves two indexes forward: end marks where the current piece starts and cursor where
 * the next search begins.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class SubstringMatchIterator implements Iterator {
    public final LayoutBuilder input;
    public IntRange nextMatch;
    public int state;
    public int end;
    /**
     * Set to -1 once the last piece has been produced, so the following computeNext ends the
     * iteration.
     */
    public int cursor;

    public SubstringMatchIterator(
      LayoutBuilder input
    ) {
        this.input = input;
        this.state = -1;

        int length = ((String) this.input.context).length();
        this.cursor = this.end = ZoneGazeUtils.coerceInInt(0, length);
    }

    public final void computeNext() {
        String text = (String) this.input.context;

        if(this.cursor < 0) {
            this.state = 0;
            this.nextMatch = null;
            return;
        }

        // Reached after an empty delimiter matched at the very end. Then end equals the length and
        // cursor is one past it, so the last piece is the empty range from length to length - 1.
        if(this.cursor > text.length()) {
            this.nextMatch = new IntRange(this.end, text.length() - 1, 1);
            this.cursor = -1;
        }
        else {
            List delimiters = (List) ((UnitAction) this.input.activity).action;
            int index = this.cursor;

            Pair result = null;
            // A single delimiter is searched for directly from cursor through StringUtils.indexOf.
            if(delimiters.size() == 1) {
                int size = delimiters.size();
                if(size == 0) {
                    throw new NoSuchElementException("List is empty.");
                }
                if(size != 1) {
                    throw new IllegalArgumentException("List has more than one element.");
                }

                String delimiter = (String) delimiters.get(0);
                int found = StringUtils.indexOf(text, delimiter, index, 4);
                if(found >= 0) {
                    result = new Pair(found, delimiter);
                }
            }
            else {
                index = index < 0 ? 0 : index;
                int lastIndex = new IntRange(index, text.length(), 1).last;

                // Try every delimiter at each position until one matches.
                if(index <= lastIndex) {
                    while(true) {
                        Object item = null;

                        // Delimiters are tried in list order, so the earliest position wins, and
                        // at a tied position the first listed delimiter that fits wins.
                        // regionMatches returns false when the delimiter would run past the end of
                        // the text.
                        Iterator iterator = delimiters.iterator();

                        while(true) {
                            if(!iterator.hasNext()) break;
                            Object element = iterator.next();

                            String str = (String) element;
                            if(str.regionMatches(0, text, index, str.length())) {
                                item = element;
                                break;
                            }
                        }

                        if((String) item != null) {
                            result = new Pair(index, item);
                            break;
                        }

                        if(index == lastIndex) break;
                        ++index;
                    }
                }
            }

            Pair pair = null;
            if(result != null) {
                Integer matchLength = ((String) result.second).length();
                pair = new Pair(result.first, matchLength);
            }

            // With no further delimiter, the rest of the text from end becomes the final piece,
            // and a cursor of -1 ends the iteration on the next call. For "a;b" with delimiters
            // "," and ";", and cursor and end at 0, the first call yields 0..0 and sets end to 2.
            // The second call yields 2..2, and the third call finishes the iteration.
            if(pair == null) {
                this.nextMatch = new IntRange(this.end, text.length() - 1, 1);
                this.cursor = -1;
            }
            else {
                int matchStart = ((Number) pair.first).intValue();
                int matchLength = ((Number) pair.second).intValue();

                // The piece runs from end to just before the match, and it is empty when two
                // delimiters touch: in "a;;b" the second piece is 2..1.
                this.nextMatch = matchStart <= Integer.MIN_VALUE
                  ? IntRange.EMPTY
                  : new IntRange(this.end, matchStart - 1, 1);

                // end skips past the delimiter, so the next piece starts right after it.
                this.end = matchStart + matchLength;

                // An empty match advances one position so the search cannot stall.
                int step = matchLength == 0 ? 1 : 0;
                this.cursor = this.end + step;
            }
        }

        this.state = 1;
    }

    @Override
    public final boolean hasNext() {
        // Computes at most once per element: repeated hasNext calls return the cached answer until
        // next consumes it.
        if(this.state == -1) {
            this.computeNext();
        }

        return this.state == 1;
    }

    @Override
    public Object next() {
        if(this.state == -1) {
            this.computeNext();
        }

        if(this.state == 0) {
            throw new NoSuchElementException();
        }
        else {
            Object next = this.nextMatch;
            next.getClass();

            this.nextMatch = null;
            // Resetting the state to -1 makes the following hasNext or next compute the next
            // piece.
            this.state = -1;
            return next;
        }
    }

    @Override
    public void remove() {
        // Iteration is read-only, so remove always throws.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
