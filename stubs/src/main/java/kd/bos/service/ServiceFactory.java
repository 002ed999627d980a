// Stand-in for the platform's service factory: the stand-in serving each platform service interface.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {

    private static final Map<String, String> CLASSES = new HashMap<>();
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    static {
        CLASSES.put("kd.bos.log.api.ILogService", "kd.bos.log.service.OpLogService");
        CLASSES.put("kd.bos.org.api.IOrgService", "kd.bos.org.service.OrgService");
    }

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) INSTANCES.computeIfAbsent(type.getName(), name -> {
            String className = CLASSES.get(name);
            if (className == null) {
                throw new IllegalArgumentException("no service " + name);
            }
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
