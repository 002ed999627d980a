/*
 * Pairs each validation action id with the class name of the task that runs it, so a caller can
 * pick the validator class for a given action.
 */
package kd.hr.hbss.formplugin.web.hrbu.model;

import kd.hr.hbss.formplugin.web.hrbu.HROrgFreezeValidateTask;
import kd.hr.hbss.formplugin.web.hrbu.HROrgValidateTask;

public enum HROrgValidateType {
    /**
     *人事组织校验枚举
     */
    FREEZE("checkValidateTask_freeze", HROrgFreezeValidateTask.class.getName()),
    RENOVE("checkValidateTask", HROrgValidateTask.class.getName());

    private String actionId;
    private String validateClass;

    HROrgValidateType(String actionId, String validateClass) {
        this.actionId = actionId;
        this.validateClass = validateClass;
    }

    public String getActionId() {
        return actionId;
    }

    public String getValidateClass() {
        return validateClass;
    }
}
