package kd.hr.hbss.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标尺等级应用服务
 */
public class RulerGradeApplicationService {

    private static final RulerGradeApplicationService INSTANCE = new RulerGradeApplicationService();

    private RulerGradeApplicationService() {
    }

    public static RulerGradeApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * Every version of the ruler grade with this boid (the version rows, iscurrentversion off),
     * oldest first, with its grade rows.
     */
    public DynamicObject[] getHisRulerGrade(long boid) {
        // Only version rows are returned, oldest hisversion first. seq comes with each grade row,
        // so its order within that version is known.
        QFilter filter = new QFilter("boid", "=", boid).and(new QFilter("iscurrentversion", "=", Boolean.FALSE));
        return new HRBaseServiceHelper("hbss_rulegrade").query("id, hisversion, gradeconfigentry.rulegrade, gradeconfigentry.seq",
                new QFilter[] {filter}, "hisversion asc");
    }
}
