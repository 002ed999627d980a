package kd.hr.hbss.common.constants;

/**
 * HR业务管理视图常量: the ids of the org views the HR org trees start from.
 */
public class HRBUConstants {

    /** The HR org view (人事组织视图). */
    public static final Long HR_VIEW_ID = 11L;

    /** The business-unit view (业务单元视图): the view the HR view takes its orgs from. */
    public static final Long BU_VIEW_ID = 10L;

    /**
     * Private, so the class serves only as a holder of these ids.
     */
    private HRBUConstants() {
    }
}
