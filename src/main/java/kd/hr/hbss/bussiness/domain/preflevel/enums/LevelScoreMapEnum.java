package kd.hr.hbss.bussiness.domain.preflevel.enums;

/**
 * 绩效等级与评分分制的映射关系: the values of the levelscoremap combo.
 */
public enum LevelScoreMapEnum {
    /** 区间及默认分 */
    BOTH("1"),
    /** 仅区间 */
    SECTION("2"),
    /** 仅默认分 */
    SCORE("3");

    private final String relation;

    LevelScoreMapEnum(String relation) {
        this.relation = relation;
    }

    public String getRelation() {
        return relation;
    }

    /**
     * The relation of a combo value; an empty or unknown value is BOTH, the combo's default.
     */
    public static LevelScoreMapEnum getLevelScore(String relation) {
        // equals is called on the constant's own value, so a null argument does not throw and
        // falls through to BOTH.
        for (LevelScoreMapEnum value : values()) {
            if (value.relation.equals(relation)) {
                return value;
            }
        }
        return BOTH;
    }
}
