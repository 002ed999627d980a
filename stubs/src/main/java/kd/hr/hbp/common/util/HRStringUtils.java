// Stand-in for the HR platform's string helpers, on commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return StringUtils.endsWithIgnoreCase(text, suffix);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }
}
