// Stand-in for the HR import framework's validator stages: before or after its own checks of the rows.
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
