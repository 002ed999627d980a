// Stand-in for the platform's log factory: warnings and errors go to standard error.
package kd.bos.logging;

public class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            // Info messages are dropped here, while the platform's log records them at info level.
            @Override
            public void info(String message) {
            }

            @Override
            public void warn(String message) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }

            @Override
            public void error(String message, Throwable e) {
                error(message + ": " + e);
            }

            @Override
            public void error(Throwable e) {
                error(String.valueOf(e));
            }
        };
    }
}
