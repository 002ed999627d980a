/*
 * Turns a removal job's result into grid rows: it reads the taskinfo JSON it is opened with, walks
 * each check group of checkResult, and adds one row per refused org with its number, name and a
 * reason built for that org.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import java.util.EventObject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.schedule.api.TaskInfo;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * 组织校验结果 (hbss_orgcheckresult): lists the orgs a removal refused, with their reasons, from the
 * task data (checkResult) of the job's taskinfo it is opened with.
 */
public class HROrgCheckResultEdit extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        TaskInfo taskInfo = SerializationUtils.fromJsonString((String) getView().getFormShowParameter().getCustomParam("taskinfo"), TaskInfo.class);
        // OrderedField keeps the groups in the order the task put them in its LinkedHashMap, so
        // the rows follow that order.
        JSONObject checkResult = JSON.parseObject(taskInfo.getData(), Feature.OrderedField).getJSONObject("checkResult");
        for (String group : checkResult.keySet()) {
            JSONArray orgs = checkResult.getJSONArray(group);
            for (int i = 0; i < orgs.size(); i++) {
                OrgInfo orgInfo = orgs.getObject(i, OrgInfo.class);
                StringBuilder reason = new StringBuilder();
                // The reason shown is only what initRefData appends for the org; the group key is
                // not written to the row.
                HRBUValidationService.initRefData(orgInfo, reason);
                int row = getModel().createNewEntryRow("entryentity");
                getModel().setValue("orgnumber", orgInfo.getNumber(), row);
                getModel().setValue("orgname", orgInfo.getName(), row);
                getModel().setValue("reason", reason.toString(), row);
            }
        }
        // The rows are only for display, so the form is not marked as edited.
        getModel().setDataChanged(false);
    }
}
