package kd.hr.hbss.formplugin.web.hrbu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * 移除组织校验任务: checks each org of orgIdList in the view viewId and removes from the view those
 * that pass, with their subordinates, reporting progress with the text tip. Its data: allSuccess,
 * count (the orgs checked) and checkResult (the orgs refused, grouped by the check they failed).
 */
public class HROrgValidateTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        List<Long> orgIds = toLongs(params.get("orgIdList"));
        Long viewId = Long.valueOf(String.valueOf(params.get("viewId")));
        String tip = (String) params.get("tip");
        Map<String, List<OrgInfo>> checkResult = new LinkedHashMap<>();
        for (int i = 0; i < orgIds.size(); i++) {
            // The org is read again each time because removing an earlier org takes its
            // subordinates out of the view.
            OrgInfo orgInfo = HRBUExtServiceHelper.getOrgInfo(Collections.singletonList(orgIds.get(i)), viewId).get(0);
            // an org already removed with its parent is gone from the view
            if (orgInfo.getStructureId() != null) {
                String failure = HRBUValidationService.removeValidate(orgInfo, viewId);
                if (failure == null) {
                    HRBUExtServiceHelper.removeFromView(orgInfo, viewId);
                } else {
                    // Grouped by failure text, and the LinkedHashMap keeps the groups in
                    // first-seen order.
                    checkResult.computeIfAbsent(failure, group -> new ArrayList<>()).add(orgInfo);
                }
            }
            // Integer percent, e.g. the 2nd of 8 gives 25.
            feedbackProgress((i + 1) * 100 / orgIds.size(), tip, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("allSuccess", checkResult.isEmpty());
        // Orgs skipped as already removed still count here.
        data.put("count", orgIds.size());
        data.put("checkResult", checkResult);
        feedbackCustomdata(data);
    }

    static List<Long> toLongs(Object ids) {
        List<Long> orgIds = new ArrayList<>();
        // Ids may arrive as numbers or strings after JSON, and both go through their string form,
        // e.g. 123 or "123".
        for (Object id : (List<?>) ids) {
            orgIds.add(Long.valueOf(String.valueOf(id)));
        }
        return orgIds;
    }
}
