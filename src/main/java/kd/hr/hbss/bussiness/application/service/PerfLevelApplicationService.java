package kd.hr.hbss.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 绩效等级应用服务
 */
public class PerfLevelApplicationService {

    /**
     * Eager singleton. The class holds no fields, so one shared instance serves every caller.
     */
    private static final PerfLevelApplicationService INSTANCE = new PerfLevelApplicationService();

    private PerfLevelApplicationService() {
    }

    public static PerfLevelApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * Every version of the performance-level scheme with this boid (the version rows,
     * iscurrentversion off), oldest first.
     */
    public DynamicObject[] getHisPerfLevel(long boid) {
        // The iscurrentversion test leaves out current rows, so only the saved version rows of
        // this boid are returned.
        QFilter filter = new QFilter("boid", "=", boid).and(new QFilter("iscurrentversion", "=", Boolean.FALSE));
        return new HRBaseServiceHelper("hbss_perflevel").query("id, hisversion", new QFilter[] {filter}, "hisversion asc");
    }

    /**
     * The ruler grades that a new scheme of this creating org is linked to on its own: the current
     * ruler grades of the org marked ismustmap, whole with their grades, by number.
     */
    public DynamicObject[] getRulerGradeByFilter(long createOrgId) {
        // The three conditions are ANDed: this creating org, ismustmap set, and current version
        // only. Older versions of a ruler grade never appear here.
        QFilter filter = new QFilter("createorg", "=", createOrgId).and(new QFilter("ismustmap", "=", Boolean.TRUE))
                .and(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        // Selecting gradeconfigentry.rulegrade loads the grade entries, so each returned ruler
        // grade carries its grade rows.
        return new HRBaseServiceHelper("hbss_rulegrade").query("id, number, name, gradeconfigentry.rulegrade",
                new QFilter[] {filter}, "number asc");
    }
}
