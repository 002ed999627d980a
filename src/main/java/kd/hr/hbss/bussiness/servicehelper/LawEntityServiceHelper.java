package kd.hr.hbss.bussiness.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 法人服务
 */
public class LawEntityServiceHelper {

    private LawEntityServiceHelper() {
    }

    /**
     * Whether legal entities are tied to organizations: the setting assocorg of the application's
     * legal-entity parameters (hbss_lawentityparam); off while it is not set.
     */
    public static boolean queryAssocOrg() {
        DynamicObject[] params = new HRBaseServiceHelper("hbss_lawentityparam").query("assocorg", null);
        // Only the first parameter row counts, and no rows gives false.
        return params.length > 0 && params[0].getBoolean("assocorg");
    }
}
