// Stand-in for the platform's URL service: the domain and context URL of this server, a setting
// of this machine (system property domain.contextUrl), else the loopback host.
package kd.bos.url;

import java.net.InetAddress;

public final class UrlService {

    private UrlService() {
    }

    public static String getDomainContextUrl() {
        String url = System.getProperty("domain.contextUrl");
        return url != null ? url : "http://" + InetAddress.getLoopbackAddress().getHostName() + ":8080/hr";
    }
}
