package kd.hr.hbss.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    private ListUtils() {
    }

    /** The items of a collection as a typed list of the same instances; empty for anything else, never null. */
    public static <T> List<T> castList(Object obj, Class<T> type) {
        List<T> list = new ArrayList<>();
        if (obj instanceof Collection) {
            for (Object item : (Collection<?>) obj) {
                // An item of another type throws ClassCastException. A null item stays null in the
                // list.
                list.add(type.cast(item));
            }
        }
        return list;
    }
}
