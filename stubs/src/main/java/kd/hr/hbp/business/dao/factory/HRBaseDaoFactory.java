// Stand-in for the HR platform's data-access factory: the data service of an entity on the host's store.
package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRBaseDaoFactory {

    private HRBaseDaoFactory() {
    }

    public static HRBaseServiceHelper getInstance(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }
}
