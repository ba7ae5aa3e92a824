/*
 * Builds a list from varargs: no elements give the shared empty list, otherwise a fixed-size list
 * view of the array.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils extends ZoneGazeUtils {
    public static List listOf(Object... elements) {
        if (elements.length <= 0) {
            return Collections.EMPTY_LIST;
        }
        List<Object> asList = Arrays.asList(elements);
        return asList;
    }
}
