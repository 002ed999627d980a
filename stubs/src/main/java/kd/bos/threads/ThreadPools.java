// Stand-in for the platform's thread pools: the work is started at once (what it waits for, it
// waits for on the host's own terms, e.g. kd.bos.host.Jobs).
package kd.bos.threads;

public class ThreadPools {

    private ThreadPools() {
    }

    public static void executeOnce(String name, Runnable work) {
        work.run();
    }
}
