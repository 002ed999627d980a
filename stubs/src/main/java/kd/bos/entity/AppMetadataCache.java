// Stand-in for the platform's app metadata cache: an app's information read from the store's
// bos_devportal_bizapp rows by the app's number.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {

    private AppMetadataCache() {
    }

    /** The app with that number, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        for (DynamicObject app : Store.query("bos_devportal_bizapp", new QFilter("number", "=", appNumber))) {
            return new AppInfo(app.getString("id"), app.getString("number"), app.getString("name"));
        }
        return null;
    }
}
