// Stand-in for the platform's service dispatch, on the host's (kd.bos.host.Services).
package kd.bos.servicehelper;

import kd.bos.host.Services;

public class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }
}
