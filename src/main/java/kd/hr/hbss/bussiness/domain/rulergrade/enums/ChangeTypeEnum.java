package kd.hr.hbss.bussiness.domain.rulergrade.enums;

/**
 * 标尺等级变更类型: the values of the changetype multi-select.
 */
public enum ChangeTypeEnum {
    /** 基本信息变更 */
    BASE_CHANGE("1"),
    /** 等级配置变更 */
    CONFIG_CHANGE("2");

    /**
     * The value stored in the changetype multi-select. Several codes may be selected together.
     */
    private final String changeType;

    ChangeTypeEnum(String changeType) {
        this.changeType = changeType;
    }

    public String getChangeType() {
        return changeType;
    }
}
