// Stand-in for the data-permission service of the HR common-services app (hrcs), reached by name
// ("hrcs/IHRCSDataPermissionService"). A user's data rule on an entity is built from the store's
// hrcs_datarule rows of that user, app, entity and permission item: each row a condition
// (property, cp, value; the values of in / not in separated by commas), the rows joined with or.
package kd.hr.hrcs.service;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRCSDataPermissionService {

    /** The user's data rule, or null where the user has no rule on the entity. */
    public QFilter getDataRule(Long userId, String appId, String entityNumber, String permItemId, Map<String, Object> params) {
        QFilter rule = null;
        for (DynamicObject row : Store.query("hrcs_datarule", new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entitynumber", "=", entityNumber), new QFilter("permitem", "=", permItemId))) {
            String cp = row.getString("cp");
            Object value = cp.trim().endsWith("in") ? Arrays.asList(row.getString("value").split(",")) : row.getString("value");
            QFilter condition = new QFilter(row.getString("property"), cp, value);
            rule = rule == null ? condition : rule.or(condition);
        }
        return rule;
    }
}
