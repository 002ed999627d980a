// Host stand-in: the clock as the runner prints it. Times of the run itself (a date-time within a
// day of now, or milliseconds since 1970 within a day of now) print as <now>, so that transcripts
// repeat; other times print as they are.
package kd.bos.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Now {

    private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}|\\b\\d{13}\\b");
    private static final long DAY = 24L * 3600 * 1000;

    private Now() {
    }

    public static String mask(String line) {
        Matcher m = TIME.matcher(line);
        StringBuffer masked = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(masked, Math.abs(millis(m.group()) - System.currentTimeMillis()) < DAY ? "<now>" : Matcher.quoteReplacement(m.group()));
        }
        return m.appendTail(masked).toString();
    }

    private static long millis(String time) {
        try {
            return time.length() == 13 ? Long.parseLong(time) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
