// Stand-in for the platform's languages.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    /** The language of a number (zh_CN) or tag (zh-CN). */
    public static Lang from(String number) {
        return valueOf(number.replace('-', '_'));
    }

    /** zh-CN for zh_CN. */
    public String getLangTag() {
        return name().replace('_', '-');
    }

    /** The language of the current request. */
    public static Lang get() {
        return kd.bos.context.RequestContext.get().getLang();
    }
}
