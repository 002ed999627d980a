package kd.hr.hbss.common.util;

/**
 * 能力词典工具
 */
public class CapacityUtils {

    private CapacityUtils() {
    }

    /** The strings joined in their order, e.g. ("A", "；", "B") gives "A；B". */
    public static String appendStr(String... strs) {
        StringBuilder builder = new StringBuilder();
        for (String str : strs) {
            // A null argument appends "null", and no arguments give "".
            builder.append(str);
        }
        return builder.toString();
    }
}
