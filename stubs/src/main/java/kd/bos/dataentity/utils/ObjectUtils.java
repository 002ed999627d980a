// Stand-in for the platform's object helpers.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    private ObjectUtils() {
    }

    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof Map && ((Map<?, ?>) value).isEmpty()) || (value.getClass().isArray() && Array.getLength(value) == 0);
    }

    /** Both null, equal, or arrays of equal items. */
    public static boolean nullSafeEquals(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a.getClass().isArray() && b.getClass().isArray()) {
            return java.util.Arrays.deepEquals(new Object[] {a}, new Object[] {b});
        }
        return a.equals(b);
    }
}
