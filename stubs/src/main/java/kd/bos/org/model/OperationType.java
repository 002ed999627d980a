// Stand-in for the platform's kinds of org operation.
package kd.bos.org.model;

public enum OperationType {
    add, update, addDuty, deleteDuty, freeze, unfreeze
}
