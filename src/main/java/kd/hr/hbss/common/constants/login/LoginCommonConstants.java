package kd.hr.hbss.common.constants.login;

/**
 * 登录公共常量: implemented by the guest login plug-ins.
 */
public interface LoginCommonConstants {
}
