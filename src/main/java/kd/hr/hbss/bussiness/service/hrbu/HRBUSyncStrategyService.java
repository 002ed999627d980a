package kd.hr.hbss.bussiness.service.hrbu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;

/**
 * HR业务管理视图同步策略服务: which views (hbss_hrbuca) follow which. A view whose syncstrategy is
 * "0" (与上级保持一致) follows its parent view; "1" (自定义) follows none.
 */
public class HRBUSyncStrategyService {

    private static final String HRBUCA = "hbss_hrbuca";

    private HRBUSyncStrategyService() {
    }

    /**
     * The views kept in step with this one: the view itself first, then every view that follows
     * it, directly or through another follower (id and name of each).
     */
    public static List<DynamicObject> getChildViewDys(Long viewId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(HRBUCA);
        List<DynamicObject> views = new ArrayList<>();
        // The view itself comes first. An unknown id leaves it out, but its followers are still
        // searched.
        DynamicObject self = helper.queryOne(viewId);
        if (self != null) {
            views.add(self);
        }
        List<Long> parents = new ArrayList<>();
        parents.add(viewId);
        // parents grows while it is walked, so followers of followers are reached breadth first.
        // contains stops a view from being added twice, so a cycle of parent links cannot loop
        // forever. Example: if B follows A and C follows B, A gives A, B, C.
        for (int i = 0; i < parents.size(); i++) {
            // Only views set to "0" follow. A view set to "1" is left out, and so are the views
            // below it.
            QFilter followers = new QFilter("parent.id", "=", parents.get(i)).and("syncstrategy", "=", "0");
            for (DynamicObject view : helper.query("id,name", new QFilter[] {followers})) {
                if (!parents.contains(view.getLong("id"))) {
                    parents.add(view.getLong("id"));
                    views.add(view);
                }
            }
        }
        return views;
    }
    /**
     * The org changes that make the view follow the view newViewId: under "freeze2" the orgs of this
     * view (not frozen here) that the other does not hold, under "freeze3" those frozen in the other,
     * under "unfreeze" the orgs frozen here that the other holds and has not frozen; "all" and
     * "freeze" start empty, for the caller to gather the job's orgs in. Each OrgParam names the org,
     * this view (duty) and the operation (freeze or unfreeze).
     */
    public static Map<String, List<OrgParam>> syncValidate(Long viewId, long newViewId) {
        Map<String, List<OrgParam>> result = new HashMap<>();
        for (String key : new String[] {"all", "freeze", "freeze2", "freeze3", "unfreeze"}) {
            result.put(key, new ArrayList<>());
        }
        // Looked up once. Every OrgParam names this view as its duty.
        String viewNumber = HRBUExtServiceHelper.getViewNumberById(viewId);
        // Ordered by longnumber, so a parent sorts before its subordinates in each list.
        for (DynamicObject structure : new HRBaseServiceHelper("bos_org_structure").query("id,org,org.name,org.number,isfreeze",
                new QFilter[] {new QFilter("view.id", "=", viewId)}, "longnumber")) {
            DynamicObject other = HRBUExtServiceHelper.getStructure(structure.getLong("org.id"), newViewId);
            boolean frozen = structure.getBoolean("isfreeze");
            // Other view lacks the org and it is not frozen here: freeze2. Other has it frozen and
            // it is not frozen here: freeze3. Other has it unfrozen and it is frozen here:
            // unfreeze. Any other case: no change.
            String key = other == null ? (frozen ? null : "freeze2")
                    : other.getBoolean("isfreeze") ? (frozen ? null : "freeze3") : (frozen ? "unfreeze" : null);
            if (key != null) {
                OrgParam param = new OrgParam();
                param.setId(structure.getLong("org.id"));
                param.setName(structure.getString("org.name"));
                param.setNumber(structure.getString("org.number"));
                param.setDuty(viewNumber);
                // Only unfreeze entries unfreeze. freeze2 and freeze3 both freeze.
                param.setOperationType("unfreeze".equals(key) ? OperationType.unfreeze : OperationType.freeze);
                result.get(key).add(param);
            }
        }
        return result;
    }
}
