// Stand-in for the platform's id service: unique ids, counted up in this process.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {

    private static final AtomicLong NEXT = new AtomicLong(1000000000000000000L);

    private DBServiceHelper() {
    }

    public static String genStringId() {
        return String.valueOf(NEXT.incrementAndGet());
    }
}
