package kd.hr.hbss.bussiness.service.hrbu;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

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
        DynamicObject self = helper.queryOne(viewId);
        if (self != null) {
            views.add(self);
        }
        List<Long> parents = new ArrayList<>();
        parents.add(viewId);
        for (int i = 0; i < parents.size(); i++) {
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
}
