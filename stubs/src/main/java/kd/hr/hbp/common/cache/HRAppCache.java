// Stand-in for the HR platform's app caches: one in-memory map per app.
package kd.hr.hbp.common.cache;

import java.util.HashMap;
import java.util.Map;

public class HRAppCache implements IHRAppCache {

    private static final Map<String, HRAppCache> CACHES = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public static IHRAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, id -> new HRAppCache());
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }
}
