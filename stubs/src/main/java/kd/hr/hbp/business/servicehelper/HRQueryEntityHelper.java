// Stand-in for the HR platform's reader of query entities, on the host's store (kd.bos.entity.QueryEntityType).
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.QueryEntityType;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRQueryEntityHelper {

    private static final HRQueryEntityHelper INSTANCE = new HRQueryEntityHelper();

    public static HRQueryEntityHelper getInstance() {
        return INSTANCE;
    }

    /** The query's rows passing the filters, sorted by "field [asc|desc], ...". */
    public DynamicObjectCollection getQueryDyoColl(QueryEntityType type, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Store.query(type.getName(), filters);
        Store.sort(rows, orderBy);
        return rows;
    }
}
