// Stand-in for the platform's permission service: a user holds a permission item on an entity
// (in a main org) when the seed data has a bos_userperm row for it.
package kd.bos.servicehelper.permission;

import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String orgId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("org", "=", orgId).and("entitynum", "=", entityNum)
                .and("permitem", "=", permItemId);
        return !Store.query("bos_userperm", filter).isEmpty();
    }
}
