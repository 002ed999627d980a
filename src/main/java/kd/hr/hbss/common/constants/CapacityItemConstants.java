package kd.hr.hbss.common.constants;

/**
 * 能力项常量
 */
public interface CapacityItemConstants {
}
