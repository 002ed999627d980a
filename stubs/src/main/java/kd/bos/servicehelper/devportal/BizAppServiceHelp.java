// Stand-in for the platform's business-app service: the app of a form, from the platform's
// form rows (bos_formmeta, bizappid) of the store.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {

    private BizAppServiceHelp() {
    }

    public static String getAppIdByFormNum(String formNumber) {
        for (DynamicObject form : Store.query("bos_formmeta", new QFilter("number", "=", formNumber))) {
            return form.getString("bizappid_id");
        }
        return null;
    }
}
