// Stand-in for the platform's log.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable e);

    void error(Throwable e);

    /** A message with "{}" placeholders, filled in order. */
    default void info(String format, Object... args) {
        String message = format;
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        info(message);
    }

    default void error(String format, Object... args) {
        error(format + " " + java.util.Arrays.toString(args));
    }

    /**
     * Keeps only the throwable's text, not the stack trace the platform logs.
     */
    default void warn(String message, Throwable e) {
        warn(message + ": " + e);
    }
}
