// Stand-in for the platform's languages: the usual language codes that bos_language may enable.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, zh_HK, en_US, ja_JP, ko_KR, de_DE, fr_FR, es_ES, pt_BR, ru_RU, it_IT, th_TH, vi_VN, id_ID, ms_MY, ar_SA;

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
