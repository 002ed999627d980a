// Stand-in for the platform's permission helpers: the id of an app given by its number (bos_devportal_bizapp).
package kd.bos.permission.cache.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class PermCommonUtil {

    private PermCommonUtil() {
    }

    /** The id of the app with that number; a text that is no app's number is given back as it is. */
    public static String getAppIdFromSuspectedAppNum(String appNum) {
        for (DynamicObject app : Store.query("bos_devportal_bizapp", new QFilter("number", "=", appNum))) {
            return app.getString("id");
        }
        return appNum;
    }
}
