// Stand-in for the HR platform's data service of one entity, on the host's store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The rows passing the filters, as whole objects with their entries. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The same, sorted by "field [asc|desc], ...". */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        java.util.List<DynamicObject> rows = Store.query(entityName, filters);
        Store.sort(rows, orderBy);
        return rows.toArray(new DynamicObject[0]);
    }

    /** The rows passing the filters (all rows without filters); "ref.field" names read through references. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    /** The row with that primary key, or null. */
    public DynamicObject queryOne(Object pk) {
        return Store.loadReference(entityName, pk);
    }

    /** The row with that primary key, or null; the fields named are read from it. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    /** The first row passing the filters, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[] {filter});
    }

    /** Whether any row passes the filters. */
    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }
}
