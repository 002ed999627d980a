package kd.hr.hbss.common.constants.login;

/**
 * 登录方式: the login types of the guest login pages, as kept in hbss_loginconfig.logintype.
 */
public enum EnumLoginType {

    /** 手机号 + 验证码 */
    PHONE("1"),
    /** 邮箱 + 验证码 */
    EMAIL("2"),
    /** 账号密码 */
    ANONYMOUS("3");

    private final String type;

    EnumLoginType(String type) {
        // The stored code is this string, so compare logintype with getType(), not name() or
        // ordinal(). For example, EMAIL is "2".
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
