// Stand-in for the platform's org unit service, on the store's org rows (kd.bos.org.service.OrgService).
package kd.bos.servicehelper.org;

import java.util.List;

import kd.bos.org.model.OrgParam;
import kd.bos.org.service.OrgService;

public class OrgUnitServiceHelper {

    private OrgUnitServiceHelper() {
    }

    public static void addDuty(List<OrgParam> params) {
        OrgService.addDuty(params);
    }

    public static void addOrUpdate(List<OrgParam> params) {
        OrgService.addOrUpdate(params);
    }

    public static void deleteDuty(List<OrgParam> params) {
        OrgService.deleteDuty(params);
    }
}
