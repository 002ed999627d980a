// Stand-in for the platform's data-loading service: whole objects of the store's rows.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The rows passing the filters; every field is loaded, whatever the select list names. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The same, sorted by "field [asc|desc], ..." and cut to the first top rows. */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        java.util.List<DynamicObject> rows = Store.query(entityName, filters);
        Store.sort(rows, orderBy);
        return rows.subList(0, Math.min(top, rows.size())).toArray(new DynamicObject[0]);
    }

    /** A new object of the entity, with its defaults. */
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(kd.bos.host.Meta.entityType(entityName));
    }

    /** The rows passing the filters by their ids; the host keeps no cache, so they come from the store. */
    public static java.util.Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        java.util.Map<Object, DynamicObject> rows = new java.util.LinkedHashMap<>();
        for (DynamicObject row : Store.query(entityName, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }
}
