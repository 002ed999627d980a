/*
 * Handles an org unfreeze business event. It reads the update map and change record id from
 * becEventOperationParams, and it unfreezes the same orgs in the other views only when the first
 * org's structure.bizunfreeze contains the HR view id. It looks up where the updated orgs are
 * referenced, drops the HR view's own entries, converts the rest to OrgParam with
 * HRBUValidationService and passes them to IOrgService.unFreeze. It returns null on every path,
 * and failures are logged and thrown on.
 */
package kd.hr.hbss.formplugin.web.hrbu.event;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.service.ServiceFactory;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * @Description 组织解冻回调事件，逐版本解冻构架中相同组织
 */
public class UnFreezeOrgEventPlugin implements IEventServicePlugin {
    private static final Log LOGGER = LogFactory.getLog(UnFreezeOrgEventPlugin.class);

    @Override
    public Object handleEvent(KDBizEvent evt) {
        LOGGER.info("UnFreezeOrgEventPlugin.handleEvent(),begin");
        try {
            String variableStr = evt.getVariables();
            JSONObject variablesJson = SerializationUtils.fromJsonString(variableStr, JSONObject.class);
            // A missing becEventOperationParams object makes this chained call throw
            // NullPointerException, which the catch logs and throws on. A missing update key only
            // skips the unfreeze.
            JSONObject operationParams = variablesJson.getJSONObject("becEventOperationParams").getJSONObject("update");
            Long orgChangeRecordId = variablesJson.getJSONObject("becEventOperationParams").getLong("orgChangeRecordId");
            if (operationParams != null) {
                // 组织id只会存在一个
                String orgId = operationParams.keySet().iterator().next();
                // 解冻标识中不包含人事组织视图表示未勾选，不需要解冻，直接返回。
                if( !operationParams.getJSONObject(orgId).getJSONObject("structure").getJSONObject("bizunfreeze").containsKey(String.valueOf(HRBUConstants.HR_VIEW_ID))){
                    // Returning here skips the end log line that the normal path writes.
                    return null;
                }
                // 获取冻结组织id集合
                List<Long> orgIds = Lists.newArrayListWithExpectedSize(operationParams.size());
                // Keys must parse as longs. Otherwise NumberFormatException is logged and thrown
                // on, and nothing is unfrozen.
                operationParams.keySet().forEach(key -> orgIds.add(Long.valueOf(String.valueOf(key))));
                // 获取引用的组织信息
                List<OrgInfo> childViewOrgInfo = HRBUExtServiceHelper.getReferOrgInfo(orgIds,
                    HRBUConstants.HR_VIEW_ID, "1");
                // 过滤选择组织视图数据
                List<OrgInfo> otherViewOrgInfo = childViewOrgInfo.stream()
                    .filter(orgInfo -> orgInfo.getViewId().longValue() != HRBUConstants.HR_VIEW_ID.longValue())
                    .collect(Collectors.toList());
                // 封装解冻参数
                List<OrgParam> orgParamsList = HRBUValidationService.transferToOrgParam(otherViewOrgInfo, null, orgChangeRecordId, false );
                // 调用解冻接口
                IOrgService orgService = ServiceFactory.getService(IOrgService.class);
                orgService.unFreeze(orgParamsList);
            }
        } catch (Exception exception) {
            LOGGER.error("UnFreezeOrgEventPlugin.handleEvent(),error:", exception);
            throw exception;
        }
        LOGGER.info("UnFreezeOrgEventPlugin.handleEvent(),end");
        // The result is null both when the HR view is not flagged and after unfreezing, so callers
        // cannot tell the two cases apart from it.
        return null;
    }
}
