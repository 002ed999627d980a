// Stand-in for the HR web extension's shared cache of guest users: entries per account, each
// printed by the runner as it is put ("cache: KEY = VALUE").
package kd.bos.ext.hr.web.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Host;

public class HrUserCacheUtil {

    private static final Map<String, String> CACHE = new HashMap<>();

    private HrUserCacheUtil() {
    }

    public static void set(String accountId, String key, String value) {
        CACHE.put(accountId + "/" + key, value);
        Host.out("cache: " + key + " = " + value);
    }
}
