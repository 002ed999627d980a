package kd.hr.hbss.formplugin.web.login.util;

/**
 * 脱敏工具: masks phone numbers and e-mail addresses. The same value always gives the same masked
 * value, which is why the verification-code log can be looked up by it.
 */
public class HrHideUtil {

    private HrHideUtil() {
    }

    /** A phone number (without its country code): the first 3 and the last 4 digits stay, e.g. 138****5678. */
    public static String hide(String phone) {
        if (phone == null || phone.isEmpty()) {
            return "";
        }
        // A number of 7 digits or fewer keeps no leading digits.
        int keepHead = phone.length() > 7 ? 3 : 0;
        // For "13812345678" this keeps 3 and 4 digits, giving 138****5678. For "12345" it keeps 0
        // and 2, giving ***45.
        int keepTail = Math.min(4, phone.length() / 2);
        return mask(phone, keepHead, keepTail);
    }

    /** An e-mail address: the name keeps its first and last character, the domain stays, e.g. z******n@example.com. */
    public static String hideEmail(String email) {
        if (email == null || email.isEmpty()) {
            return "";
        }
        // The last @ starts the domain. Without an @, the whole value is treated as the name.
        int at = email.lastIndexOf('@');
        String name = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        // A name of 1 or 2 characters keeps only its first, e.g. "ab" becomes "a*".
        return (name.length() <= 2 ? mask(name, 1, 0) : mask(name, 1, 1)) + domain;
    }

    private static String mask(String value, int keepHead, int keepTail) {
        // Between keepHead and length minus keepTail, each character becomes one "*", so the
        // masked value keeps the original length.
        StringBuilder masked = new StringBuilder(value.substring(0, keepHead));
        for (int i = keepHead; i < value.length() - keepTail; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(value.length() - keepTail)).toString();
    }
}
