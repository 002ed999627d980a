package kd.hr.hbss.formplugin.web.hrbu;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * 封存组织校验任务: checks each org of orgIdList in the view viewId, subordinates before their
 * parents, and freezes those that pass, in the view and in the views following it, reporting
 * progress with the text tip. Its data: count, successCount, failCount and result (each org
 * refused, by id, with its messages).
 */
public class HROrgFreezeValidateTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        List<Long> orgIds = HROrgValidateTask.toLongs(params.get("orgIdList"));
        Long viewId = Long.valueOf(String.valueOf(params.get("viewId")));
        String tip = (String) params.get("tip");
        // An org that does not exist aborts the task here, before any freeze.
        List<OrgInfo> orgInfos = HRBUExtServiceHelper.getOrgInfo(orgIds, viewId);
        // Deepest first, so subordinates are checked and frozen before their parents.
        orgInfos.sort(Comparator.comparingInt(HRBUValidationService::depth).reversed());
        Map<Long, List<String>> result = new LinkedHashMap<>();
        for (int i = 0; i < orgInfos.size(); i++) {
            // The org is read again because freezes earlier in this loop may have changed its
            // state.
            OrgInfo orgInfo = HRBUExtServiceHelper.getOrgInfo(Collections.singletonList(orgInfos.get(i).getId()), viewId).get(0);
            List<String> messages = HRBUValidationService.freezeValidate(orgInfo, viewId);
            if (messages.isEmpty()) {
                // A passed check falls through to freezing, whose refusals become this org's
                // messages.
                messages = HRBUExtServiceHelper.setFreeze(orgInfo, viewId, true);
            }
            if (!messages.isEmpty()) {
                result.put(orgInfo.getId(), messages);
            }
            feedbackProgress((i + 1) * 100 / orgInfos.size(), tip, null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", orgIds.size());
        // For example, 5 orgs with 2 refused give 3 successes.
        data.put("successCount", orgIds.size() - result.size());
        data.put("failCount", result.size());
        data.put("result", result);
        feedbackCustomdata(data);
    }
}
