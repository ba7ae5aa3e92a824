/*
 * Finds the first position of an element in an object array and returns -1 when nothing matches. A
 * null element is matched by identity and any other element with equals, and a null array throws
 * NullPointerException at the getClass call.
 */
package unnamed;

public abstract class ArrayUtils extends ZoneGazeUtils {

    public static int indexOf(Object[] array, Object element) {
        array.getClass();
        int i;
        if (element == null) {
            i = 0;
            for (int length = array.length; i < length; i++) {
                if (array[i] == null)
                    return i;
            }
        } else {
            i = 0;
            for (int length = array.length; i < length; i++) {
                if (element.equals(array[i]))
                    return i;
            }
        }
        return -1;
    }
}
