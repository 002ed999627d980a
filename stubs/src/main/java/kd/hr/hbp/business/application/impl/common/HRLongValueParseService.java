// Stand-in for the HR platform's number parsing: a long from text, 0 where there is none.
package kd.hr.hbp.business.application.impl.common;

public class HRLongValueParseService {

    private static final HRLongValueParseService INSTANCE = new HRLongValueParseService();

    public static HRLongValueParseService getInstance() {
        return INSTANCE;
    }

    public long parseLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
