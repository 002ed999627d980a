package kd.hr.hbss.opplugin.web.hrbu;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 引入组织操作插件 (hbss_hrbuviewext, dobatchsave): places the org of each record (name) in the view
 * of its viewnumber under its parentorg, through the org service, and ties the record to that place
 * (bosorgstructure). What the org service refuses fails the operation with its reasons.
 */
public class HRBUViewExtBatchSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Any other operation this plug-in is bound to passes through untouched.
        if (!"dobatchsave".equals(e.getOperationKey())) {
            return;
        }
        List<OrgParam> params = new ArrayList<>();
        for (DynamicObject dy : e.getDataEntities()) {
            OrgParam param = new OrgParam();
            param.setId(dy.getLong("name"));
            param.setDuty(dy.getString("viewnumber"));
            param.setParentId(dy.getLong("parentorg"));
            params.add(param);
        }
        // All records go to the org service in one call, which then marks each param with its
        // success and message.
        OrgUnitServiceHelper.addDuty(params);
        // The messages of refused records are joined by ';', so two failures give "msgA;msgB". A
        // single failure fails the whole batch before any record is tied below.
        String errors = params.stream().filter(param -> !param.isSuccess()).map(OrgParam::getMsg).collect(Collectors.joining(";"));
        if (!errors.isEmpty()) {
            throw new KDBizException(errors);
        }
        for (DynamicObject dy : e.getDataEntities()) {
            // The org now sits in the view, so its structure row is found by org id and view
            // number.
            QFilter place = new QFilter("org.id", "=", dy.getLong("name")).and("view.number", "=", dy.getString("viewnumber"));
            dy.set("bosorgstructure", new HRBaseServiceHelper("bos_org_structure").queryOne("id", place).getLong("id"));
        }
    }
}
