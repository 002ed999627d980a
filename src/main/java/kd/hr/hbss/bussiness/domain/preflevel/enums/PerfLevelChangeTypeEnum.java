package kd.hr.hbss.bussiness.domain.preflevel.enums;

/**
 * 绩效等级变更类型: the values of the changetype multi-select.
 */
public enum PerfLevelChangeTypeEnum {
    /** 基本信息变更 */
    BASE_CHANGE("1"),
    /** 等级配置变更 */
    CONFIG_CHANGE("2"),
    /** 绩效等级与评分分制映射变更 */
    LEVEL_SCORE_CHANGE("3"),
    /** 绩效等级与标尺等级映射变更 */
    LEVEL_RULE_CHANGE("4");

    /**
     * The value stored in the multi-select. A single change may carry several of these codes at
     * once.
     */
    private final String changeType;

    PerfLevelChangeTypeEnum(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeType() {
        return changeType;
    }
}
