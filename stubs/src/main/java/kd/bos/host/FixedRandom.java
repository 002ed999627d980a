// Host stand-in: the machine's randomness. The runner makes each script's random numbers (codes,
// tags: new SecureRandom()) the same on every run, so that its transcript repeats; it installs a
// security provider whose random source starts afresh from one seed for each script.
package kd.bos.host;

import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.Random;

public final class FixedRandom extends SecureRandomSpi {

    private static final long serialVersionUID = 1L;
    private static final Random SOURCE = new Random();

    /** Installs the provider (once) and starts the numbers afresh. */
    public static void reset() {
        SOURCE.setSeed(1);
        if (Security.getProvider("HostFixedRandom") == null) {
            Provider provider = new Provider("HostFixedRandom", 1.0, "the host's repeatable randomness") {
                private static final long serialVersionUID = 1L;
            };
            provider.put("SecureRandom.Fixed", FixedRandom.class.getName());
            Security.insertProviderAt(provider, 1);
        }
    }

    /**
     * Caller seeds are ignored, unlike JDK generators, where setSeed supplements the state.
     */
    @Override
    protected void engineSetSeed(byte[] seed) {
    }

    @Override
    protected void engineNextBytes(byte[] bytes) {
        SOURCE.nextBytes(bytes);
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        byte[] seed = new byte[numBytes];
        SOURCE.nextBytes(seed);
        return seed;
    }
}
