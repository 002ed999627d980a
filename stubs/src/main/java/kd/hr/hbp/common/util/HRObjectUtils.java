// Stand-in for the HR platform's object helpers.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }

    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
