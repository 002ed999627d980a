package kd.hr.hbss.common.constants.login;

/**
 * 登录页面常量: implemented by the guest login plug-ins.
 */
public interface LoginFormConstants {
}
