// Stand-in for the HR import framework's kinds of validator.
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    CUSTOM_VALIDATOR
}
