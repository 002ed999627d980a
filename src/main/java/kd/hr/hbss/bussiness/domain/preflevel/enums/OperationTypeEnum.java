package kd.hr.hbss.bussiness.domain.preflevel.enums;

/**
 * 分值运算符: the values of scoremaxoperation and scoreminoperation.
 */
public enum OperationTypeEnum {
    /** 小于等于 */
    LESS_OR_EQUAL("<="),
    /** 小于 */
    LESS_THAN("<");

    private final String eq;

    OperationTypeEnum(String eq) {
        this.eq = eq;
    }

    /**
     * Returns the operator text as stored, for example "<=" for LESS_OR_EQUAL.
     */
    public String getEq() {
        return eq;
    }
}
