// Stand-in for the HR platform's service dispatch, on the host's (kd.bos.host.Services).
package kd.hr.hbp.business.servicehelper;

import kd.bos.host.Services;

public class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }

    /**
     * Ignores cloudId, unlike the platform's helper, which also dispatches by cloud.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        return Services.invoke(appId, serviceName, methodName, args);
    }
}
