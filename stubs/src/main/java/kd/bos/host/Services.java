// Host stand-in: the platform's service dispatch. Services of other apps reached by name
// (app id and service name) are stand-ins in stubs/; this application's own are its classes.
// Each is created once and its method called by name and argument count.
package kd.bos.host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class Services {

    /** "app/ServiceName" to the class that serves it. */
    private static final Map<String, String> CLASSES = new HashMap<>();
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    private Services() {
    }

    public static Object invoke(String appId, String serviceName, String methodName, Object... args) {
        String key = appId + "/" + serviceName;
        String className = CLASSES.get(key);
        if (className == null) {
            throw new IllegalArgumentException("no service " + key);
        }
        try {
            Object service = INSTANCES.get(key);
            if (service == null) {
                service = Class.forName(className).getDeclaredConstructor().newInstance();
                INSTANCES.put(key, service);
            }
            Object[] values = args == null ? new Object[0] : args;
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == values.length) {
                    return method.invoke(service, values);
                }
            }
            throw new IllegalArgumentException("no method " + methodName + " on " + key);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static {
        // the business app of the guest users (bos_devportal_bizapp number hrcs), and this application's login service
        CLASSES.put("hrcs/IHrBizLoginService", "kd.hr.hbp.business.service.login.HrBizLoginService");
        CLASSES.put("hbss/IHBSSLoginService", "kd.hr.hbss.bussiness.application.service.HBSSLoginService");
        CLASSES.put("hrcs/IHRCSDataPermissionService", "kd.hr.hrcs.service.HRCSDataPermissionService");
    }
}
