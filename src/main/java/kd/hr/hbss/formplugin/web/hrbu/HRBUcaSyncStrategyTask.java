package kd.hr.hbss.formplugin.web.hrbu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;

/**
 * 同步策略任务: freezes and unfreezes the orgs of orgParams (each in the view of its duty, as its
 * operation type says), one by one with progress. Its data: orgApiResult, successful when every
 * org was done; its resultList holds each org refused: name, number = the operation (freeze or
 * unfreeze) and the reason.
 */
public class HRBUcaSyncStrategyTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        List<OrgParam> orgParams = SerializationUtils.fromJsonStringToList((String) params.get("orgParams"), OrgParam.class);
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        OrgApiResult orgApiResult = new OrgApiResult();
        for (int i = 0; i < orgParams.size(); i++) {
            OrgParam orgParam = orgParams.get(i);
            // Each call gets a single org, so each param carries its own result and progress
            // advances per org.
            List<OrgParam> one = new ArrayList<>();
            one.add(orgParam);
            // Every operation type except unfreeze leads to freeze.
            if (orgParam.getOperationType() == OperationType.unfreeze) {
                orgService.unFreeze(one);
            } else {
                orgService.freeze(one);
            }
            if (!orgParam.isSuccess()) {
                OrgApiResult failure = new OrgApiResult();
                failure.setName(orgParam.getName());
                // The number field carries the operation name (freeze or unfreeze), not an org
                // number.
                failure.setNumber(orgParam.getOperationType().name());
                failure.setErrorMsg(orgParam.getMsg());
                orgApiResult.getResultList().add(failure);
            }
            // Integer percent, e.g. the 3rd of 4 gives 75. An empty list never enters the loop.
            feedbackProgress((i + 1) * 100 / orgParams.size(), orgParam.getName(), null);
        }
        // This is success only when no org was refused.
        orgApiResult.setSuccess(orgApiResult.getResultList().isEmpty());
        Map<String, Object> data = new HashMap<>();
        data.put("orgApiResult", orgApiResult);
        feedbackCustomdata(data);
    }
}
