package kd.hr.hbss.bussiness.domain.repository.login;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.common.constants.login.EnumLoginType;

/**
 * 访客登录公共数据: the login configurations, safe URIs, privacy statements and the user's privacy
 * signatures (hbss_privacysign), and the verification codes sent (hbss_verifycodelog).
 */
public class HrLoginCommonRepository {

    private static final String PRIVACY_STATEMENT = "privacystatement";
    private static final String PRIVACY_SIGN = "hbss_privacysign";
    private static final String VERIFY_CODE_LOG = "hbss_verifycodelog";

    private HrLoginCommonRepository() {
    }

    /** The login configuration of that number, or null. */
    public static DynamicObject loadLoginConfigByNumber(String number) {
        // Looked up by number. The field list covers the redirect forms' apps and the web and app
        // banner and background images.
        return new HRBaseServiceHelper("hbss_loginconfig").queryOne("id,logintype,privacystmt,usertype,redirectform.bizappid,redirectappformid.bizappid,"
                + "bannergroup,bannerpic,sysbannerpic,sysbannerpicl,backgroundgroup,backgroundpic,sysbackgroundpic,bannergroupapp,appbannerpic,"
                + "sysappbannerpic,sysappbannerpicl,backgroundgroupapp,appbackgroundpic,sysappbackgroundpic", new QFilter[]{new QFilter("number", "=", number)});
    }

    /** The safe-URI row of a relative URL (its args: JSON of the page's parameters), or null. */
    public static DynamicObject querySafeUriByParams(String relativeUrl) {
        return new HRBaseServiceHelper("hbss_safeuri").queryOne("id,uri,args", new QFilter[]{new QFilter("uri", "=", relativeUrl)});
    }

    /** The privacy statement of that id; an empty one where there is none. */
    public static DynamicObject queryPrivacyStatementByCurrPrivacyId(long privacyId) {
        // A missing id gives a new, unsaved object rather than null, so callers can read its
        // fields without a null check.
        DynamicObject privacy = new HRBaseServiceHelper(PRIVACY_STATEMENT).queryOne("id,version,form,locale,name,enable",
                new QFilter[]{new QFilter("id", "=", privacyId)});
        return privacy != null ? privacy : BusinessDataServiceHelper.newDynamicObject(PRIVACY_STATEMENT);
    }

    /** The newest version of the form's statement in that language, or null. */
    public static DynamicObject queryPrivacyStatementByFormIdAndLocale(String formId, long localeId) {
        // Sorted by version descending, so the first row is the newest. Unlike
        // queryPrivacyStatementByFormId, there is no enable or status filter here.
        DynamicObject[] versions = new HRBaseServiceHelper(PRIVACY_STATEMENT).query("id,version,form,locale,name,enable",
                new QFilter[]{new QFilter("form.id", "=", formId), new QFilter("locale.id", "=", localeId)}, "version desc");
        return versions.length == 0 ? null : versions[0];
    }

    /** The form's enabled statements, the newest of each language; never null. */
    public static DynamicObject[] queryPrivacyStatementByFormId(String formId) {
        DynamicObject[] versions = new HRBaseServiceHelper(PRIVACY_STATEMENT).query("id,version,locale", new QFilter[]{
                new QFilter("form.id", "=", formId), new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")}, "version desc");
        // Rows arrive version desc, so putIfAbsent keeps the highest version for each locale. The
        // result follows the order in which the locales were first met.
        Map<String, DynamicObject> newest = new LinkedHashMap<>();
        for (DynamicObject version : versions) {
            newest.putIfAbsent(version.getString("locale.id"), version);
        }
        return newest.values().toArray(new DynamicObject[0]);
    }

    /**
     * The user's signatures of the statements of the given forms and languages: {responseCode: 200,
     * data: [{version, isAgree}]}. The map holds user, userType and group (form id to language ids).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getNewVersionPrivacy(Map<String, Object> signHistory) {
        Map<String, Collection<Long>> group = (Map<String, Collection<Long>>) signHistory.get("group");
        List<Map<String, Object>> data = new ArrayList<>();
        DynamicObject[] signs = new HRBaseServiceHelper(PRIVACY_SIGN).query("privacy,privacy.form,privacy.locale,privacy.version,isagree", new QFilter[]{
                new QFilter("user", "=", signHistory.get("user")), new QFilter("usertype", "=", signHistory.get("userType"))});
        for (DynamicObject sign : signs) {
            // A null group, or a form absent from it, drops the signature. A signature is kept
            // only when its language is listed for its form.
            Collection<Long> localeIds = group == null ? null : group.get(sign.getString("privacy.form.id"));
            if (localeIds != null && localeIds.contains(sign.getLong("privacy.locale.id"))) {
                Map<String, Object> item = new HashMap<>();
                item.put("version", sign.getString("privacy.version"));
                item.put("isAgree", sign.getString("isagree"));
                data.add(item);
            }
        }
        Map<String, Object> result = new HashMap<>();
        // The response code is the string "200" even when data is empty.
        result.put("responseCode", "200");
        result.put("data", data);
        return result;
    }

    /** Signs statements for users: each map holds id (the statement), user, userType, system, modifyTime. */
    public static Map<String, Object> signPrivacy(List<Map<String, Object>> signs) {
        Map<String, Object> result = new HashMap<>();
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> sign : signs) {
            // Each statement is checked before its row is built. The first unknown id returns 500,
            // and since saving only happens after the loop, nothing in the batch is saved.
            Object privacyId = sign.get("id");
            if (new HRBaseServiceHelper(PRIVACY_STATEMENT).queryOne("id", new QFilter[]{new QFilter("id", "=", privacyId)}) == null) {
                result.put("responseCode", "500");
                result.put("errMessage", "privacy statement " + privacyId + " does not exist");
                return result;
            }
            QFilter[] mine = {new QFilter("privacy", "=", privacyId), new QFilter("user", "=", sign.get("user")),
                    new QFilter("usertype", "=", sign.get("userType"))};
            // Reuses the user's existing signature for that statement and user type, so signing
            // again updates it rather than adding a duplicate row.
            DynamicObject row = new HRBaseServiceHelper(PRIVACY_SIGN).queryOne("id", mine);
            row = row != null ? row : BusinessDataServiceHelper.newDynamicObject(PRIVACY_SIGN);
            row.set("privacy", privacyId);
            row.set("user", sign.get("user"));
            row.set("usertype", sign.get("userType"));
            row.set("system", sign.get("system"));
            // Signing always records agreement, whatever the caller passes.
            row.set("isagree", "1");
            // When modifyTime is absent, the time of saving is used.
            row.set("modifytime", sign.get("modifyTime") == null ? new Date() : sign.get("modifyTime"));
            rows.add(row);
        }
        // All rows are saved in one call. An empty list saves nothing and still answers 200.
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        result.put("responseCode", "200");
        return result;
    }

    /** The newest verification code passing the filters, or null. */
    public static DynamicObject getVerifyCodeMessage(QFilter[] filters) {
        // createtime desc puts the newest matching code first. Older matches are ignored.
        DynamicObject[] codes = new HRBaseServiceHelper(VERIFY_CODE_LOG).query("id,verifyCode,createtime", filters, "createtime desc");
        return codes.length == 0 ? null : codes[0];
    }

    /** The newest unused verification code sent to that masked phone number or e-mail address, or null. */
    public static DynamicObject getVerifyCodeMessage(String loginType, String maskedValue) {
        // Any login type other than e-mail is matched against phone. enable "0" selects codes not
        // yet used.
        String field = EnumLoginType.EMAIL.getType().equals(loginType) ? "email" : "phone";
        return getVerifyCodeMessage(new QFilter[]{new QFilter("enable", "=", "0"), new QFilter(field, "=", maskedValue)});
    }
}
