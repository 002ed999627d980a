/*
 * Looks up the hbss_tips rows that match both a form id and a control key, and returns their
 * content texts through a single shared instance.
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 控件提示信息应用服务: the help texts configured for a control of a form (hbss_tips).
 */
public class TipsApplicationService {

    private static final TipsApplicationService INSTANCE = new TipsApplicationService();

    private TipsApplicationService() {
    }

    public static TipsApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * Both filters must match. The list is new on every call, so it is empty rather than null when
     * nothing matches. Duplicate texts are kept, and the order is whatever the query returns,
     * since no sort is given.
     */
    public List<String> getTips(String formId, String controlKey) {
        QFilter filter = new QFilter("formid", "=", formId).and(new QFilter("controlkey", "=", controlKey));
        List<String> tips = new ArrayList<>();
        for (DynamicObject tip : new HRBaseServiceHelper("hbss_tips").query("content", new QFilter[] {filter})) {
            tips.add(tip.getString("content"));
        }
        return tips;
    }
}
