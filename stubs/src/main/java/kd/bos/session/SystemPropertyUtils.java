// Stand-in for the platform's system properties of a tenant: the rows of bos_tenantproperty
// (tenant, number, value) in the data.
package kd.bos.session;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class SystemPropertyUtils {

    private SystemPropertyUtils() {
    }

    public static String getProptyByTenant(String key, String tenantId) {
        List<DynamicObject> rows = Store.query("bos_tenantproperty", new QFilter("number", "=", key), new QFilter("tenant", "=", tenantId));
        return rows.isEmpty() ? null : rows.get(0).getString("value");
    }
}
