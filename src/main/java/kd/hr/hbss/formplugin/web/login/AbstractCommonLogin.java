/*
 * Implements the shared steps of the guest login forms as default methods: checking phone, email
 * or user-name/password input, sending and checking six-digit verification codes, handling consent
 * to the privacy statement, switching the UI language and issuing the final login redirect. Many
 * methods share state through the form's page cache. It holds the last code sent and its send time
 * under the phone or email value, and identity-check results under bizUserId_value#password. It
 * also holds failure counters and lock times per user, and the privacy data that initPrivacy
 * writes. A typical flow is initPrivacy when the form opens, sendMessage to issue a code, one of
 * the validate...BeforeDoOperation methods to cancel or allow the login operation, and then
 * hrUserLogin to cache the credentials and open the login URL. Validation failures reach the user
 * as localized text written into label controls through setLabelValue.
 */
package kd.hr.hbss.formplugin.web.login;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.ext.hr.web.dto.LoginOpDTO;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.ext.hr.web.util.HrUserCacheUtil;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.model.Language;
import kd.bos.login.user.LanguageService;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.domain.repository.login.HrLoginCommonRepository;
import kd.hr.hbss.common.constants.login.EnumLoginType;
import kd.hr.hbss.formplugin.web.login.util.HrHideUtil;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.RandomStringUtils;

/**
 * Form plugins implement this as a mixin: it declares no abstract methods, so everything comes
 * from the default methods below, and the fields are implicitly public static final constants.
 */
public interface AbstractCommonLogin {

    Log LOGGER = LogFactory.getLog(AbstractCommonLogin.class);

    /**
     * Key of the custom control that initPrivacy fills with the consent prefix and the statement
     * title.
     */
    String CONTROL_PRIVACY = "privacy";

    /**
     * Maps a login type to the method name that checkUserIdAndValue calls on the remote
     * IHrBizLoginService; a login type with no entry yields a null method name.
     */
    Map<String, String> METHOD_MAP = new HashMap<String, String>(){

        private static final long serialVersionUID = -3147996238459245961L;

        {
            put(EnumLoginType.PHONE.getType(), "checkUserIdAndPhone");
            put(EnumLoginType.EMAIL.getType(), "checkUserIdAndEmail");
            put(EnumLoginType.ANONYMOUS.getType(), "checkUserIdAndUserNamePassword");
        }
    };

    /**
     * 手机号码脱敏（区号部分保留）
     */
    default String hidePhone(String phone) {
        // Null and empty input both return an empty string.
        if (HRStringUtils.isEmpty(phone)) {
            return "";
        }

        // Keeps the segment before the first dash as the area code and masks only the segment
        // after it, so the stored and queried phone values stay comparable; e.g. "+86-<number>"
        // becomes "+86-" followed by the masked number.
        return phone.split("-")[0] + "-" + HrHideUtil.hide(phone.split("-")[1]);
    }

    default String hideEmail(String email) {
        return HrHideUtil.hideEmail(email);
    }

    /**
     * 获取国际语言ID
     */
    default String getLocaleIdByLangNumber(String langCode) {
        // Every enabled language is compared against langCode; if several match, the id of the
        // last one wins, and an empty string is returned when none matches.
        List<EnabledLang> enabledLangList = InteServiceHelper.getEnabledLang();
        LOGGER.info("Got enable lang list: {} and langCode: {}.", enabledLangList, langCode);
        String localeid = "";
        for (EnabledLang enabledLang : enabledLangList) {
            LOGGER.info("Enabled lang id: {} code: {} number: {} name: {}.", enabledLang.getId(), enabledLang.getLangCode(), enabledLang.getNumber(), enabledLang.getName());
            if (enabledLang.getNumber().equals(langCode)) {
                localeid = enabledLang.getId();
            }
        }
        return localeid;
    }

    /**
     * 设置Label的值
     */
    default void setLabelValue(IFormView formView, String key, String value) {
        // The two tips below count as success or info messages and are shown in labelap_err1; any
        // other text is treated as an error and shown in the label named by key. Only one of the
        // two labels is visible at a time.
        String codeSentTip = ResManager.loadKDString("验证码已发送(5分钟内有效)。", "AbstractCommonLogin_17", "hrmp-hbss-formplugin", new Object[0]);
        String codeStillValidTip = ResManager.loadKDString("已发送验证码，5分钟内有效，请勿重复操作。", "AbstractCommonLogin_14", "hrmp-hbss-formplugin", new Object[0]);
        if (HRStringUtils.equals(codeSentTip, value) || HRStringUtils.equals(codeStillValidTip, value)) {
            Label label = formView.getControl("labelap_err1");
            label.setText(value);
            formView.setVisible(Boolean.FALSE, new String[]{key});
            formView.setVisible(Boolean.TRUE, new String[]{"labelap_err1"});
        } else {
            Label label = formView.getControl(key);
            label.setText(value);
            formView.setVisible(Boolean.FALSE, new String[]{"labelap_err1"});
            formView.setVisible(Boolean.TRUE, new String[]{key});
        }
        // Both labels are refreshed because each branch changes the visibility of both.
        formView.updateView(key);
        formView.updateView("labelap_err1");
    }

    /**
     * Looks up the business app by id, returning its own number and its cloud's number; callers
     * lower-case these to form the cloud and app ids of a remote service call.
     */
    default DynamicObject getBizAppObject(String bizAppId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_devportal_bizapp");
        return serviceHelper.queryOne("number,bizcloud.id,bizcloud.number", new QFilter[]{new QFilter("id", "=", bizAppId)});
    }

    /**
     * A missing params map, or one without a "batch" entry, counts as not batch; the entry must
     * hold a Boolean, because it is cast to boolean.
     */
    default boolean isBatch(Map<String, Object> params) {
        if (params == null) {
            return false;
        }
        return (boolean) params.getOrDefault("batch", false);
    }

    /**
     * 跳转浏览隐私服务详情
     */
    default void viewPrivacy(IFormView formView, long privacyId, ShowType showType, String backFormId, String privacyFormId) {
        // Opens the privacy statement form with the current form's custom parameters carried over,
        // so that the caller can return through backFormId with its original parameters intact.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(privacyFormId);
        formShowParameter.getOpenStyle().setShowType(showType);

        FormShowParameter oldFormShowParameter = formView.getFormShowParameter();
        formShowParameter.setCustomParams(oldFormShowParameter.getCustomParams());

        formShowParameter.setCustomParam("backFormId", backFormId);
        formShowParameter.setCustomParam("privacyId", privacyId);

        // 是否同意
        boolean selectFlag = (boolean)formView.getModel().getValue("selectstatus");
        // The key is "<privacyId>_isUserAgree", e.g. "1001_isUserAgree"; initPrivacy reads this
        // same key from the show parameter when the login form is reopened, so the checkbox state
        // survives the round trip.
        formShowParameter.setCustomParam(privacyId + "_isUserAgree", selectFlag);

        formShowParameter.setCustomParam("privacyId", privacyId);

        // 如果有版本更新，则传递参数给隐私服务页面，进行隐私服务的更新
        if (formView.getPageCache().get("versionUpdate") != null) {
            formShowParameter.setCustomParam("versionUpdate", "true");
        }

        formView.showForm(formShowParameter);
    }

    /**
     * 用户同意隐私服务
     *
     * @param bizUserId 用户ID
     * @param userTypeId 用户类型ID
     * @param privacyId 隐私ID
     */
    default boolean signPrivacy(String bizUserId, long userTypeId, long privacyId) {

        // Returns true only when the repository answers with responseCode "200"; a "500" answer is
        // logged together with its errMessage, and any other code returns false without being
        // logged.
        boolean isSignedSuccess = false;
        // 构建签约隐私服务参数, 严格按照参数构建
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("id", privacyId);
        signMap.put("system", false);
        signMap.put("user", bizUserId);
        signMap.put("userType", userTypeId);
        signMap.put("modifyTime", new Date());

        List<Map<String, Object>> signMapList = Collections.singletonList(signMap);

        Map<String, Object> signResultMap = HrLoginCommonRepository.signPrivacy(signMapList);
        if (signResultMap.get("responseCode").toString().equals("500")) {
            LOGGER.error("signPrivacyError,errMessage:{}",
                    signResultMap.get("errMessage").toString());
        } else if (signResultMap.get("responseCode").toString().equals("200")) {
            isSignedSuccess = true;
        }

        return isSignedSuccess;

    }

    default boolean invokeEmailService(String email, String content, long verifyCodeId) {
        // Returns true when sendMessage returns without throwing; any exception during the
        // template lookup or the send is logged and gives false, so the caller can discard the
        // code.
        boolean sendFlag = false;
        try {
            String hrUserLoginMessageTplNumber = "hr_user_login_verify_code_email";
            String notifyType = MessageChannels.EMAIL.getNumber();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("msg_template");
            // If the email template exists, its configured message channel replaces the default
            // email channel.
            DynamicObject item = serviceHelper.queryOriginalOne("msgchannel", new QFilter("number", "=", hrUserLoginMessageTplNumber));
            if (null != item) {
                notifyType = item.getString("msgchannel");
            }

            MessageInfo message = new MessageInfo();
            message.setMessageTitle(ResManager.getLocaleString("外部用户登录验证", "AbstractCommonLogin_1", "hrmp-hbss-formplugin"));
            message.setType("message");
            message.setContent(content);
            message.setSendTime(new Date(System.currentTimeMillis()));
            message.setNotifyType(notifyType);

            message.setTemplateNumber(hrUserLoginMessageTplNumber);
            message.setEntityNumber("hbss_verifycodelog");
            message.setBizDataId(verifyCodeId);
            // The recipient address goes in as a one-element list under the "email" parameter.
            message.addParam("email", Collections.singletonList(email));

            MessageCenterServiceHelper.sendMessage(message);
            sendFlag = true;
        } catch (Exception ex) {
            LOGGER.error("invokeEmailServiceError", ex);
        }
        return sendFlag;
    }

    /**
     * 发送短信验证码
     */
    default boolean invokeMsgService(String phone, String content, long verifyCodeId) {
        boolean sendFlag = false;
        try {
            // Strips every plus sign from the number before it is passed to the SMS message, e.g.
            // "+86-<number>" becomes "86-<number>".
            phone = phone.replace("+", "");

            String hrUserLoginMessageTplNumber = "hr_user_login_verify_code";
            String notifyType = MessageChannels.SMS.getNumber();
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("msg_template");
            // As with email, a template record named hr_user_login_verify_code can override the
            // default SMS channel.
            DynamicObject item = serviceHelper.queryOriginalOne("msgchannel", new QFilter("number", "=", hrUserLoginMessageTplNumber));
            if (null != item) {
                notifyType = item.getString("msgchannel");
            }

            MessageInfo message = new MessageInfo();
            message.setMessageTitle(ResManager.getLocaleString("外部用户登录验证", "AbstractCommonLogin_1", "hrmp-hbss-formplugin"));
            message.setType("message");
            message.setContent(content);
            message.setSendTime(new Date(System.currentTimeMillis()));
            message.setNotifyType(notifyType);

            message.setTemplateNumber(hrUserLoginMessageTplNumber);
            message.setEntityNumber("hbss_verifycodelog");
            message.setBizDataId(verifyCodeId);
            message.addParam("phone", Collections.singletonList(phone));

            MessageCenterServiceHelper.sendMessage(message);
            sendFlag = true;
        } catch (Exception ex) {
            LOGGER.error("invokeMsgServiceError", ex);
        }
        return sendFlag;
    }

    /**
     * 语言切换事件
     */
    default void languagePropertyChanged(IFormPlugin formPlugin, IFormView formView, String formKey, String callBackId, Consumer<Void> consumer) {
        // Reads the newly selected language number from the combo field named formKey and compares
        // it with the language of the current request.
        String sysLang = (String) formView.getModel().getValue(formKey);
        LOGGER.info("Got current lang: {} and sysLang: {}.", RequestContext.get().getLang().name(), sysLang);
        if (HRStringUtils.isEmpty(sysLang)) {
            formView.showTipNotification(ResManager.loadKDString("请选择一种语言。", "AbstractCommonLogin_2", "hrmp-hbss-formplugin"));
            return;
        }
        // Choosing the language already in use does nothing.
        if (HRStringUtils.equals(sysLang, RequestContext.get().getLang().name())) {
            return;
        }

        // businessFormId is put into the page cache by initPrivacy; only released (status C),
        // enabled statements for that form in the new locale are queried.
        String businessFormId = formView.getPageCache().get("businessFormId");
        long localeId = Long.parseLong(getLocaleIdByLangNumber(sysLang));

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("privacystatement");
        DynamicObject[] privacyDynamicObjects = serviceHelper.query("id", new QFilter[]{
                new QFilter("form.id", "=", businessFormId),
                new QFilter("locale.id", "=", localeId),
                new QFilter("enable", "=", "1"),
                new QFilter("status", "=", "C")
        }, "version desc");

        String loginType = (String) formView.getModel().getValue("currentlogintype");

        // The switch is offered only when the new language has a usable privacy statement or the
        // login is anonymous; a Yes/No confirm then calls back into formPlugin with callBackId,
        // and the caller performs the actual switch there.
        if ((privacyDynamicObjects != null && privacyDynamicObjects.length != 0) || EnumLoginType.ANONYMOUS
                .getType().equals(loginType)) {
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(callBackId,
                    formPlugin);
            formView.showConfirm(ResManager.loadKDString("您已选择其他语言，切换后将会刷新页面，确定切换吗？", "AbstractCommonLogin_4", "hrmp-hbss-formplugin"), MessageBoxOptions.YesNo, callBackListener);
        } else {
            // With no statement in that language, the user sees the disabled-privacy error and the
            // consumer runs with a null argument, so the caller can revert the selection.
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("隐私服务已被禁用，请联系管理员处理。", "AbstractCommonLogin_3", "hrmp-hbss-formplugin"));
            consumer.accept(null);
        }
    }

    default boolean switchLanguage(IFormView formView, String terminalType, String sysLang, String formId) {
        boolean needChange = false;
        // Returns false without side effects when sysLang is already the request language.
        if (!HRStringUtils.equals(sysLang, RequestContext.get().getLang().name())) {
            LOGGER.info("before switchLanguage: {}.", RequestContext.get().getLang().name());

            List<Language> langList = LanguageService.getAllLanguage(AccountUtils.getCorrectAccount(
                    RequestContext.get().getAccountId(), RequestContext.get().getTenantId()));
            // sysLang must match a language of the current account, ignoring case; unknown
            // languages leave needChange false and nothing changes.
            for (Language langObj : langList) {
                if (sysLang.equalsIgnoreCase(langObj.getNumber())) {
                    needChange = true;
                    break;
                }
            }

            if (needChange) {
                String sessionId = RequestContext.get().getGlobalSessionId();
                // Updates both the global session and the current request context, so later
                // requests and the URL built below use the new language.
                SessionManager.editSessionValue(sessionId, "language", sysLang);
                RequestContext.get().setLang(Lang.from(sysLang));
                LOGGER.info("after switchLanguage: {}.", RequestContext.get().getLang().name());

                FormShowParameter formShowParameter = formView.getFormShowParameter();
                String accountId = RequestContext.get().getAccountId();
                String loginConfigNumber = formShowParameter.getCustomParam("loginConfigNumber");
                String bizFormId = formShowParameter.getCustomParam("bizFormId");
                String bizUserId = formShowParameter.getCustomParam("bizUserId");
                String bizCustomParam = formShowParameter.getCustomParam("bizCustomParam");

                // Carries the login parameters of the current page into the reload URL;
                // bizCustomParam is appended only when present.
                String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizFormId=" + bizFormId
                        + "&bizUserId=" + bizUserId;
                if (HRStringUtils.isNotEmpty(bizCustomParam)) {
                    queryParam += "&bizCustomParam=" + bizCustomParam;
                }

                String url = UrlService.getDomainContextUrl() + "/mobile.html?userId=Guest&needReset=true&accountId=" +
                        accountId + "&form=" + formId + queryParam + "&language=" + RequestContext.get().getLang();
                // Terminal type "1" loads index.html with a formId parameter; any other value
                // loads mobile.html with a form parameter.
                if (HRStringUtils.equals("1", terminalType)) {
                    url = UrlService.getDomainContextUrl() + "/index.html?userId=Guest&needReset=true&accountId=" +
                            accountId + "&formId=" + formId + queryParam + "&language=" + RequestContext.get().getLang();
                }
                LOGGER.info("Got last url: {}.", url);

                IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
                Map<String, String> urlMap = new HashMap<String, String>(2);
                urlMap.put("url", url);
                urlMap.put("openStyle", "0");
                // The openUrl action with openStyle "0" makes the client reload the page in the
                // chosen language.
                proxy.addAction("openUrl", urlMap);
            }
            LOGGER.info("sysLang: {}, needChange: {}.", sysLang, needChange);
            return needChange;
        }
        return needChange;
    }

    /**
     * 验证隐私服务是否被勾选
     */
    default boolean isValidPrivacySelectStatus(IFormView formView, Boolean privacySelectStatus) {
        // A null status counts as not ticked.
        if (null == privacySelectStatus || !privacySelectStatus) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("请先勾选隐私声明。", "AbstractCommonLogin_28", "hrmp-hbss-formplugin"));
            LOGGER.info("PrivacySelectStatus is not selected.");
            return false;
        }
        return true;
    }

    /**
     * 验证手机号
     */
    default boolean isValidPhone(IFormView formView, String phone) {
        if (HRStringUtils.isEmpty(phone)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("手机号码不能为空。", "AbstractCommonLogin_5", "hrmp-hbss-formplugin"));
            LOGGER.info("Phone is empty.");
            return false;
        }
        return true;
    }

    /**
     * 验证email
     */
    default boolean isValidEmail(IFormView formView, String email) {
        if (HRStringUtils.isEmpty(email)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("邮箱不能为空。", "AbstractCommonLogin_7", "hrmp-hbss-formplugin"));
            LOGGER.info("Email is empty.");
            return false;
        }
        return true;
    }

    /**
     * 验证用户名密码
     */
    default boolean isValidUserPassword(IFormView formView, String userName, String password) {
        if (HRStringUtils.isEmpty(userName)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("账号不能为空。", "AbstractCommonLogin_18", "hrmp-hbss-formplugin"));
            LOGGER.info("UserName is empty.");
            return false;
        }
        if (HRStringUtils.isEmpty(password)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("密码不能为空。", "AbstractCommonLogin_19", "hrmp-hbss-formplugin"));
            LOGGER.info("Password is empty.");
            return false;
        }
        return true;
    }

    /**
     * 系统参数关闭用户身份校验时返回true，跳过校验
     */
    default boolean isUserIdCheckDisabled() {
        // The property is read per tenant: the check is skipped only when the property is set and
        // does not parse as true. For example "false" or "no" disable the check, while an unset
        // value or "true" keep it.
        String checkUserId = SystemPropertyUtils.getProptyByTenant("kd.hr.guest.commonlogin.checkuserid", RequestContext.get().getTenantId());
        if (HRStringUtils.isNotEmpty(checkUserId) && !Boolean.parseBoolean(checkUserId)) {
            LOGGER.info("System property kd.hr.guest.commonlogin.checkuserid is true.");
            return true;
        }
        return false;
    }

    /**
     * 验证page cache
     */
    default boolean checkPageCacheCanSend(IFormView formView, String bizUserId, String loginType, String value) {
        // The key is built the same way checkUserIdAndValue stores its results; no cached entry
        // means no earlier check, and sending is allowed.
        String isValid = formView.getPageCache().get(bizUserId + "_" + value);
        if (HRStringUtils.isNotEmpty(isValid)) {
            // A cached "false" blocks the request and shows the mismatch tip for the login type,
            // without another remote call.
            boolean canSendMsg = Boolean.parseBoolean(isValid);
            if (!canSendMsg) {
                setLabelValue(formView, "labelap_err", getMisMatchUserIdAndValueTips(loginType));
            }
            LOGGER.info("Page cache[bizUserId_value] is: {}.", canSendMsg);
            return canSendMsg;
        }
        return true;
    }

    /**
     * 验证账号与手机、邮箱或用户名密码是否对应
     */
    default boolean checkUserIdAndValue(IFormView formView, String bizUserId, String loginType, String value, String password) {
        if (isUserIdCheckDisabled()) {
            return true;
        }

        // 如果没有通过验证，直接返回
        if (!checkPageCacheCanSend(formView, bizUserId, loginType, value + "#" + password)) {
            return false;
        }

        // bizAppId must already be in the page cache; its app decides which cloud and app host
        // IHrBizLoginService.
        String bizAppId = formView.getPageCache().get("bizAppId");
        DynamicObject bizAppObject = getBizAppObject(bizAppId);
        String cloudId = bizAppObject.getString("bizcloud.number").toLowerCase();
        String appId = bizAppObject.getString("number").toLowerCase();
        // Nulls are dropped, so phone and email checks send two arguments (user id, value) and the
        // password check sends three.
        Object[] params = Lists.newArrayList(bizUserId, value, password)
                .stream()
                .filter(Objects::nonNull)
                .toArray(Object[]::new);
        boolean matched = false;
        try {
            matched = (boolean) DispatchServiceHelper.invokeBizService(cloudId, appId,
                    "IHrBizLoginService", METHOD_MAP.get(loginType), params);
        } catch (Exception ex) {
            LOGGER.info(ResManager.loadKDString("系统错误，请联系系统管理员。", "AbstractCommonLogin_23", "hrmp-hbss-formplugin"));
            LOGGER.info("Invoke IHrBizLoginService service error! Maybe RPC service is not exists! error :{} , cloudId : {}, AppID{}",
                    ex.getMessage(), cloudId, appId);
            // A failed remote call is shown as a system error and returns false, without caching
            // any result, so the next attempt calls again.
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("系统错误，请联系系统管理员。",
                    "AbstractCommonLogin_23", "hrmp-hbss-formplugin"));
            return false;
        }

        if (!matched) {
            setLabelValue(formView, "labelap_err", getMisMatchUserIdAndValueTips(loginType));
        }

        // Both match and mismatch are cached, so repeated requests for the same user and value are
        // answered by checkPageCacheCanSend.
        formView.getPageCache().put(bizUserId + "_" + value + "#" + password, String.valueOf(matched));
        LOGGER.info("Got checkUserIdAndValue result: {} with userId: {}.", matched, bizUserId);
        return matched;
    }

    default String getMisMatchUserIdAndValueTips(String loginType) {
        // The type codes "1", "2" and "3" select the phone, email and password messages; any other
        // code gets the generic identity-failure text.
        switch (loginType) {
            case "1":
                return ResManager.loadKDString("手机号不存在或错误。", "AbstractCommonLogin_20", "hrmp-hbss-formplugin");
            case "2":
                return ResManager.loadKDString("邮箱不存在或错误。", "AbstractCommonLogin_21", "hrmp-hbss-formplugin");
            case "3":
                return ResManager.loadKDString("账号密码错误。", "AbstractCommonLogin_22", "hrmp-hbss-formplugin");
            default:
                return ResManager.loadKDString("身份验证不通过，请联系管理员处理。", "AbstractCommonLogin_8", "hrmp-hbss-formplugin");
        }
    }

    /**
     * 获取验证码数据
     */
    default DynamicObject getVerifyCodeMessage(String loginType, String value) {
        // Only active records (enable "0") are searched; phone and email are matched in masked
        // form, because saveMessageToDb stores them masked.
        List<QFilter> verifyCodeFilters = Lists.newArrayList(
                new QFilter("enable", "=", "0")
        );
        if (HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType)) {
            verifyCodeFilters.add(new QFilter("phone", "=", hidePhone(value)));
        } else if (HRStringUtils.equals(EnumLoginType.EMAIL.getType(), loginType)) {
            verifyCodeFilters.add(new QFilter("email", "=", hideEmail(value)));
        }
        return HrLoginCommonRepository.getVerifyCodeMessage(verifyCodeFilters.toArray(new QFilter[]{}));
    }

    /**
     * 校验验证码是否正确
     */
    default boolean validCode(IFormView formView, String loginType, String value, String code) {
        if (HRStringUtils.isEmpty(code)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码不能为空。", "AbstractCommonLogin_9", "hrmp-hbss-formplugin"));
            return false;
        }
        // generateVerifyCode always makes six digits, so other lengths are rejected before any
        // lookup.
        if (code.length() != 6) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码错误，请重新输入。", "AbstractCommonLogin_10", "hrmp-hbss-formplugin"));
            return false;
        }

        // The page-cache entry, keyed by the raw phone or email, holds "<code>_<sendMillis>"; the
        // stored record is only the fallback when the cache has no entry.
        String codeAndTime = formView.getPageCache().get(value);
        DynamicObject item = getVerifyCodeMessage(loginType, value);
        if (HRStringUtils.isEmpty(codeAndTime) && item == null) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("请先获取验证码。", "AbstractCommonLogin_11", "hrmp-hbss-formplugin"));
            return false;
        }

        if (HRStringUtils.isNotEmpty(codeAndTime)) {
            // pageCache取出来的时间，判断是否小于5分钟
            long time = Long.parseLong(codeAndTime.split("_")[1]);
            if (!isLessThanMin(time)) {
                setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码已过期，请重新获取。", "AbstractCommonLogin_12", "hrmp-hbss-formplugin"));
                return false;
            }
        } else {
            if (item != null) {
                long dateTime = item.getDate("createtime").getTime();
                if (!isLessThanMin(dateTime)) {
                    setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码已过期，请重新获取。", "AbstractCommonLogin_12", "hrmp-hbss-formplugin"));
                    return false;
                }
            }
        }

        // The same source that passed the expiry check supplies the expected code: the page cache
        // first, then the stored record.
        String sentCode = getVerifyCode(codeAndTime, item);
        if (!HRStringUtils.equals(code, sentCode)) {
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码错误，请重新输入。", "AbstractCommonLogin_10", "hrmp-hbss-formplugin"));
            return false;
        }
        return true;
    }

    default String getVerifyCode(String codeAndTime, DynamicObject verifyCodeItem) {
        if (HRStringUtils.isNotEmpty(codeAndTime)) {
            // Takes the code part of "<code>_<sendMillis>".
            return codeAndTime.split("_")[0];
        } else {
            if (verifyCodeItem != null) {
                return verifyCodeItem.getString("verifyCode");
            } else {
                return "";
            }
        }
    }

    /**
     * True while the timestamp is at most 300 seconds old: 0 seconds left still counts, a negative
     * result means expired.
     */
    default boolean isLessThanMin(long time) {
        long betweenSecond = getBetweenSecond(time);
        return betweenSecond >= 0 && betweenSecond <= 300;
    }

    /**
     * 获取5分钟有效期内的剩余秒数，超出5分钟返回负数
     */
    default int getBetweenSecond(long time) {
        long currentTime = System.currentTimeMillis();
        // Whole elapsed seconds, truncated; a code sent 301 s ago gives 300 - 301 = -1, while a
        // timestamp in the future gives more than 300, and isLessThanMin treats both as invalid.
        int betweenSecond = (int) (((currentTime - time) / 1000));
        return 300 - betweenSecond;
    }

    /**
     * 小于5分钟的提示
     */
    default void lessThanMinTip(IFormView formView, long dateTime) {
        getBetweenSecond(dateTime);
        // Reuses the still-valid tip, which setLabelValue shows in labelap_err1 rather than as an
        // error.
        String msg = ResManager.loadKDString("已发送验证码，5分钟内有效，请勿重复操作。", "AbstractCommonLogin_14", "hrmp-hbss-formplugin");
        setLabelValue(formView, "labelap_err", msg);
    }
    /**
     * 生成验证码
     */
    default String generateVerifyCode() {
        // Draws six characters from the ten digits with SecureRandom; start and end of 0 make
        // RandomStringUtils use the whole character array.
        return RandomStringUtils.random(6, 0, 0, false, false, "0123456789".toCharArray(), new SecureRandom());
    }

    /**
     * 获取验证码消息
     */
    default String getVerificationCodeMessage(String code) {
        // The SMS text; %s is replaced by the code.
        return String.format(ResManager.loadKDString("验证码：%s(5分钟内有效)，为保障信息安全，请勿告诉他人。",
                "AbstractCommonLogin_15", "hrmp-hbss-formplugin"), code);
    }

    /**
     * 获取邮箱验证码消息体
     */
    default String getVerificationCodeMessageForEmail(String code) {
        // The email body is HTML with the code inserted at %s.
        return String.format(ResManager.loadKDString("<p>亲爱的用户，您好。</p><p>\u00a0</p><p>您的验证码是：%s</p><p>此验证码将用于验证身份。请勿将验证码透漏给其他人。</p><p>\u00a0</p><p>本邮件由系统自动发送，请勿直接回复！感谢您的访问，祝您生活愉快！</p>",
                "AbstractCommonLogin_16", "hrmp-hbss-formplugin"), code);
    }

    /**
     * Persists an active, sent verification record; purpose "0" means phone and stores the masked
     * phone, any other purpose stores the masked email. The saved object is returned so its id can
     * link the outgoing message.
     */
    default DynamicObject saveMessageToDb(String bizUserId, String value, String verifyCode, String message, String purpose) {
        DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("hbss_verifycodelog");
        dynamicObject.set("businessid", bizUserId);
        dynamicObject.set("verifyCode", verifyCode);
        dynamicObject.set("message", message);
        dynamicObject.set("issend", "1");
        dynamicObject.set("purpose", purpose);
        dynamicObject.set("enable", "0");
        dynamicObject.set("createtime", new Date());
        if (HRStringUtils.equals("0", purpose)) {
            dynamicObject.set("phone", hidePhone(value));
        } else {
            dynamicObject.set("email", hideEmail(value));
        }
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        return dynamicObject;
    }

    /**
     * 发送验证码到用户手机或邮箱
     */
    default void sendMessage(IFormView formView, String bizUserId, String loginType, String value) {
        // The throttle uses the same two sources as validCode, page cache first and then the
        // latest active record, so a code sent earlier from another page still blocks a resend for
        // five minutes.
        String codeAndTime = formView.getPageCache().get(value);
        DynamicObject previousCodeItem = getVerifyCodeMessage(loginType, value);
        if (HRStringUtils.isNotEmpty(codeAndTime)) {
            long dateTime = Long.parseLong(codeAndTime.split("_")[1]);
            if (isLessThanMin(dateTime)) {
                lessThanMinTip(formView, dateTime);
                return;
            }
        } else {
            if (previousCodeItem != null) {
                Date createDate = previousCodeItem.getDate("createtime");
                long dateTime = createDate.getTime();
                if (isLessThanMin(dateTime)) {
                    lessThanMinTip(formView, dateTime);
                    return;
                }
            }
        }

        // 当前不处于5分钟内，可以发送验证码
        // 生成验证码
        String verifyCode = generateVerifyCode();

        // 放入pageCache的key：手机号或邮箱
        // 放入pageCache的value：生成的验证码+"_"+系统当前时间
        formView.getPageCache().put(value, verifyCode + "_" + System.currentTimeMillis());

        // Phone login gets the short SMS text and purpose "0"; every other login type is treated
        // as email.
        String message = HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType) ? getVerificationCodeMessage(verifyCode) : getVerificationCodeMessageForEmail(verifyCode);
        String purpose = HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType) ? "0" : "1";

        // 保存邮箱，手机号，验证码，到数据库
        DynamicObject verifyCodeItem = saveMessageToDb(bizUserId, value, verifyCode, message, purpose);

        // 发送验证码
        boolean sendFlag;
        if (HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType)) {
            // The record id goes into the message as its business data id, tying the sent message
            // to the hbss_verifycodelog record.
            sendFlag = invokeMsgService(value, message, verifyCodeItem.getLong("id"));
        } else {
            sendFlag = invokeEmailService(value, message, verifyCodeItem.getLong("id"));
        }
        // 发送失败：验证码作废，可重新发送
        if (!sendFlag) {
            // On failure the cached code is removed and the record is marked unsent and disabled,
            // so neither validCode nor the resend throttle sees it and the user can ask again at
            // once.
            formView.getPageCache().remove(value);
            verifyCodeItem.set("issend", "0");
            verifyCodeItem.set("enable", "1");
            SaveServiceHelper.save(new DynamicObject[]{verifyCodeItem});
            setLabelValue(formView, "labelap_err", ResManager.loadKDString("系统错误，请联系系统管理员。", "AbstractCommonLogin_23", "hrmp-hbss-formplugin"));
            return;
        }

        setLabelValue(formView, "labelap_err", ResManager.loadKDString("验证码已发送(5分钟内有效)。", "AbstractCommonLogin_17", "hrmp-hbss-formplugin"));
    }

    /**
     * Consumes a used code: finds an active record with that code and the masked phone or email,
     * and disables the first one in createtime order so the code cannot be used again.
     */
    default void updateMessageStatus(String loginType, String value, String code) {
        List<QFilter> qFilterList = new ArrayList<>();
        qFilterList.add(new QFilter("verifyCode", "=", code));
        qFilterList.add(new QFilter("enable", "=", "0"));
        if (HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType)) {
            value = hidePhone(value);
            qFilterList.add(new QFilter("phone", "=", value));
        } else if (HRStringUtils.equals(EnumLoginType.EMAIL.getType(), loginType)) {
            value = hideEmail(value);
            qFilterList.add(new QFilter("email", "=", value));
        }
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("hbss_verifycodelog", "enable", qFilterList.toArray(new QFilter[]{}), "createtime", 1);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            dynamicObjects[0].set("enable", "1");
            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 用户登录，缓存认证信息，跳转登录地址
     */
    default boolean hrUserLogin(IFormView formView, String formId, String loginConfigNumber, String originalBizUserId, String bizUserId,
                           String bizCustomParam, String loginType, String value, String credential) {
        // The masked form of the value is also carried in the auth info, so the login endpoint has
        // the value in the same masked form as the stored verification records.
        String hiddenValue = value;
        if (HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType)) {
            hiddenValue = hidePhone(value);
        } else if (HRStringUtils.equals(EnumLoginType.EMAIL.getType(), loginType)) {
            hiddenValue = hideEmail(value);
        }
        // The auth info is "#"-joined as loginType#value#hiddenValue#credential#millis, e.g.
        // "1#<phone>#<masked phone>#123456#1700000000000".
        String authInfo = loginType + "#" + value + "#" + hiddenValue + "#" + credential + "#" + System.currentTimeMillis();
        // A six-character alphanumeric tag from SecureRandom names the cache entry auth_<tag> for
        // this account; only the tag travels in the URL, not the credential.
        String randomTag = RandomStringUtils.random(6, 0, 0, true, true, null, new SecureRandom());
        String accountId = RequestContext.get().getAccountId();
        HrUserCacheUtil.set(accountId, "auth_" + randomTag, authInfo);
        // bizUserId carries the id the page was opened with and realBizUserId the resolved one,
        // which differ in batch mode (see getBizUserId).
        String uri = "hr/auth/login.do?userId=Guest&randomTag=" + randomTag + "&form=" + formId + "&loginConfigNumber=" + loginConfigNumber + "&bizUserId=" + originalBizUserId + "&realBizUserId=" + bizUserId;
        if (HRStringUtils.isNotEmpty(bizCustomParam)) {
            uri += "&bizCustomParam=" + bizCustomParam;
        }
        try {
            Map<String, String> urlMap = new HashMap(2);
            urlMap.put("url", uri);
            urlMap.put("openStyle", "0");
            IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
            clientViewProxy.addAction("openUrl", urlMap);
            // Returns false only when adding the client action throws; the cached auth info is
            // kept in that case.
            return true;
        } catch (Exception e) {
            LOGGER.error("hrUserLoginError,hideValue1" + hiddenValue, e);
            return false;
        }
    }

    default List<ComboItem> buildLoginTypeComboItems(DynamicObject loginConfigDynamicObject, Map<String, Object> params) {
        // Both the configured and the requested login types are comma-separated lists of type
        // codes.
        String strDatabaseLoginTypes = loginConfigDynamicObject.getString("logintype");
        String strParamLoginTypes = "";
        if (MapUtils.isNotEmpty(params)) {
            strParamLoginTypes = (String) params.getOrDefault("loginType", "");
        }
        // Returns null when neither source names a login type.
        if (HRStringUtils.isEmpty(strDatabaseLoginTypes) && HRStringUtils.isEmpty(strParamLoginTypes)) {
            return null;
        }
        String[] databaseLoginTypes = strDatabaseLoginTypes.split(",");
        String[] paramLoginTypes = strParamLoginTypes.split(",");
        List<ComboItem> comboItems = new ArrayList<>();
        // Keeps the requested types that are also configured, in requested order; e.g. configured
        // "1,2,3" with requested "3,1" gives items 3 and 1.
        for (String paramLoginType : paramLoginTypes) {
            if (HRStringUtils.isEmpty(paramLoginType)) {
                continue;
            }
            for (String databaseLoginType : databaseLoginTypes) {
                if (HRStringUtils.equals(databaseLoginType, paramLoginType)) {
                    ComboItem comboItem = new ComboItem();
                    comboItem.setValue(paramLoginType);
                    comboItem.setCaption(new LocaleString(paramLoginType));
                    comboItems.add(comboItem);
                }
            }
        }
        // When the intersection is empty, every non-empty configured type is offered; e.g.
        // requested "4" against configured "1,2" gives 1 and 2. Captions are the raw type codes.
        if (comboItems.isEmpty()) {
            for (String databaseLoginType : databaseLoginTypes) {
                if (HRStringUtils.isEmpty(databaseLoginType)) {
                    continue;
                }
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(databaseLoginType);
                comboItem.setCaption(new LocaleString(databaseLoginType));
                comboItems.add(comboItem);
            }
        }
        return comboItems;
    }

    default Map<String, Object> getSafeUriParamsFromCache(String originalUrlParams, IPageCache pageCache) {
        Map<String, Object> params;
        // The parameters of the safe URI are cached as JSON under safeUriParams; an empty JSON
        // object "{}" counts as not cached, so an empty result is looked up again next time.
        Object objParams = pageCache.get("safeUriParams");
        if (objParams == null || objParams.toString().equals("{}")) {
            // Without cached parameters or an original URL parameter string there is nothing to
            // resolve, and null is returned.
            if (originalUrlParams == null) {
                return null;
            }
            DynamicObject safeUriItem = HrLoginCommonRepository.querySafeUriByParams(originalUrlParams);
            // A missing record or empty args give an empty map rather than null.
            params = Optional.ofNullable(safeUriItem)
                    .map(it -> it.getString("args"))
                    .filter(HRStringUtils::isNotEmpty)
                    .map(it -> SerializationUtils.fromJsonString(it, Map.class))
                    .orElseGet(HashMap::new);
            pageCache.put("safeUriParams", SerializationUtils.toJsonString(params));
        } else {
            params = SerializationUtils.fromJsonString(pageCache.get("safeUriParams"), Map.class);
        }
        return params;
    }

    default String getBizUserId(String terminalType, DynamicObject loginConfigItem, String bizUserId,
                                               Map<String, Object> params, String loginType, String value) {
        // Outside batch mode the given id is already the real one and is returned unchanged.
        boolean isBatch = isBatch(params);
        if (!isBatch) {
            LOGGER.info("Got isBatch: false and return original bizUserId: {}.", bizUserId);
            return bizUserId;
        }
        // Terminal "1" resolves the app from the redirect app form of the login config, other
        // terminals from the redirect form.
        String bizAppId = HRStringUtils.equals("1", terminalType) ? loginConfigItem.getString("redirectappformid.bizappid.id")
                : loginConfigItem.getString("redirectform.bizappid.id");
        DynamicObject bizAppObject = getBizAppObject(bizAppId);
        String cloudId = bizAppObject.getString("bizcloud.number").toLowerCase();
        String appId = bizAppObject.getString("number").toLowerCase();
        String realBizUserId = (String) HRMServiceHelper.invokeBizService(cloudId, appId,
                "IHrBizLoginService", "getRealBizUserId", new Object[]{ bizUserId, loginType, value });

        LOGGER.info("Got real biz user id: {} with bizUserId: {}, loginType: {}, value: {}.", realBizUserId, bizUserId,
                loginType, value);
        // An empty answer becomes "0", so callers always get a non-empty id.
        return HRStringUtils.isEmpty(realBizUserId) ? "0" : realBizUserId;
    }

    default List<ComboItem> buildDefaultLangComboList(List<String> loginTypeList, String formId) {
        List<EnabledLang> enabledLangList = InteServiceHelper.getEnabledLang();
        List<ComboItem> comboItemList = new ArrayList<>(enabledLangList.size());

        // 除了匿名登录外的其他情况，取隐私服务中的语言列表
        // 仅匿名登录时，显示所有系统启用的语言
        if (loginTypeList != null && loginTypeList.size() == 1 && HRStringUtils.equals(EnumLoginType.ANONYMOUS
                .getType(), loginTypeList.get(0))) {
            for (EnabledLang enabledLang : enabledLangList) {
                if (enabledLang == null) {
                    continue;
                }
                ComboItem comboItem = new ComboItem();
                comboItem.setValue(enabledLang.getNumber());
                comboItem.setCaption(new LocaleString(enabledLang.getName()));
                comboItemList.add(comboItem);
            }
        } else {
            DynamicObject[] allPrivacyDynamicObjects = HrLoginCommonRepository.queryPrivacyStatementByFormId(formId);
            // Indexes the enabled languages by id, keeping the first entry on duplicate ids;
            // statements in a locale that is not enabled are skipped.
            Map<String, EnabledLang> enabledLangMap = enabledLangList.stream().collect(Collectors.toMap(EnabledLang::getId, it -> it, (oldValue, newValue) -> oldValue));
            for (DynamicObject privacyStatement : allPrivacyDynamicObjects) {
                EnabledLang enabledLang = enabledLangMap.get(privacyStatement.getString("locale.id"));
                if (enabledLang == null) {
                    continue;
                }

                ComboItem comboItem = new ComboItem();
                comboItem.setValue(enabledLang.getNumber());
                comboItem.setCaption(new LocaleString(enabledLang.getName()));
                comboItemList.add(comboItem);
            }
        }
        return comboItemList;
    }

    default void initPrivacy(DynamicObject loginConfigItem, String bizUserId, Map<String, Object> params,
                                                IPageCache pageCache, IFormView formView, IDataModel dataModel) {
        // Compares the statement configured on the login config with the newest statement for the
        // same form in the current request's language.
        long currPrivacyId = loginConfigItem.getLong("privacystmt.id");
        DynamicObject privacyItem = HrLoginCommonRepository.queryPrivacyStatementByCurrPrivacyId(currPrivacyId);
        String currVersion = privacyItem.getString("version");
        String formId = privacyItem.getString("form.id");
        long localeId = Long.parseLong(getLocaleIdByLangNumber(RequestContext.get().getLang().toString()));
        DynamicObject maxVersionItem = HrLoginCommonRepository.queryPrivacyStatementByFormIdAndLocale(
                formId, localeId);
        // With no newest statement, or a disabled one, anonymous login stays allowed; every other
        // type disables the login button and sets privacyDisable in the page cache.
        if (maxVersionItem == null || !HRStringUtils.equals("1", maxVersionItem.getString("enable"))) {
            String loginType = (String) dataModel.getValue("currentlogintype");

            // 判断登录方式是否是匿名登录，如果是，在隐私服务禁用且没有相关语言隐私服务的情况下，依然可以进行登录
            // 非匿名登录，当隐私服务被禁用时，禁止登录操作
            if (EnumLoginType.ANONYMOUS
                    .getType().equals(loginType)) {
                formView.setEnable(true, new String[]{"btn_login"});
            } else {
                pageCache.put("privacyDisable", "true");
                formView.setEnable(false, new String[]{"btn_login"});

                setLabelValue(formView, "labelap_err", ResManager.loadKDString("隐私服务已被禁用，请联系管理员处理。", "AbstractCommonLogin_3", "hrmp-hbss-formplugin"));
            }
            return;
        }

        String maxVersion = maxVersionItem.getString("version");
        // A newer version sets versionUpdate, which viewPrivacy passes to the statement form.
        if (!currVersion.equals(maxVersion)) {
            pageCache.put("versionUpdate", "true");
        }
        // 保存最大版本隐私服务ID 以及 userTypeId 到缓存中，用于勾选隐私服务时，获取对应的版本ID, 以及进行勾选接口调用
        long maxPrivacyStatementId = maxVersionItem.getLong("id");
        pageCache.put("userTypeId", loginConfigItem.getString("usertype.id"));
        pageCache.put("maxPrivacyStatementId", String.valueOf(maxPrivacyStatementId));
        pageCache.put("maxVersion", maxVersion);
        pageCache.put("businessFormId", formId);

        // 设置隐私声明控件内容
        String privacyTitle = maxVersionItem.getString("name");

        CustomControl privacyControl = formView.getControl(CONTROL_PRIVACY);
        Map<String, Object> privacyData = new HashMap<>();
        privacyData.put("method", "init");
        privacyData.put("date", String.valueOf(new Date().getTime()));
        privacyData.put("key", "data");
        Map<String, String> privacyItemData = new HashMap<>();
        privacyItemData.put("prefix", ResManager.loadKDString("我已阅读并同意", "AbstractCommonLogin_26",
                "hrmp-hbss-formplugin"));
        privacyItemData.put("title", String.format(ResManager.loadKDString("《%1$s》",
                "AbstractCommonLogin_27", "hrmp-hbss-formplugin"), privacyTitle));
        privacyData.put("value", privacyItemData);
        privacyControl.setData(privacyData);

        // 如果页面参数中有当前隐私服务的同意状态，优先使用该值
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // An agreement flag passed back from viewPrivacy under "<id>_isUserAgree" takes precedence
        // over the stored signing history.
        if (formShowParameter.getCustomParam(maxPrivacyStatementId + "_isUserAgree") != null) {
            boolean isUserAgree = (boolean) formShowParameter.getCustomParam(maxPrivacyStatementId + "_isUserAgree");
            dataModel.setValue("selectstatus", isUserAgree);
            formView.setEnable(isUserAgree, new String[]{"btn_login"});
        } else {
            // 需要判断是否是批量获取信息，如果是批量获取信息则无需处理
            if (isBatch(params)) {
                return;
            }
            // The history query asks for this user and user type, for the form in the current
            // locale only, with system set to false as in signPrivacy.
            Map<String, Object> signHistoryMap = new HashMap<>();
            signHistoryMap.put("user", bizUserId);
            signHistoryMap.put("userType", loginConfigItem.getLong("usertype.id"));
            Map<String, Set<Long>> formToLangIdsMap = new HashMap<>();
            formToLangIdsMap.put(formId, Sets.newHashSet(localeId));
            signHistoryMap.put("group", formToLangIdsMap);
            signHistoryMap.put("system", false);

            Map<String, Object> newVersionPrivacyMap = HrLoginCommonRepository.getNewVersionPrivacy(signHistoryMap);
            String responseCode = newVersionPrivacyMap.get("responseCode").toString();
            if (!responseCode.equals("200")) {
                LOGGER.info("getNewVersionPrivacyError,response:{}", newVersionPrivacyMap);
                dataModel.setValue("selectstatus", false);
                formView.setEnable(false, new String[]{"btn_login"});
            } else {
                // 默认为无法点击登录
                dataModel.setValue("selectstatus", false);
                // The login button stays disabled unless a record for the newest version carries
                // isAgree "1"; agreement to an older version does not count.
                formView.setEnable(false, new String[]{"btn_login"});

                // 判断当前用户是否已签约
                List<Map<String, Object>> dataMapList = (List<Map<String, Object>>) newVersionPrivacyMap.get("data");
                if (!CollectionUtils.isEmpty(dataMapList)) {
                    boolean isSignedMaxVersion = false;
                    for (Map<String, Object> signRecord : dataMapList) {
                        String signedVersion = signRecord.get("version").toString();
                        if (signedVersion.equals(maxVersion) && signRecord.containsKey("isAgree")) {
                            String isAgree = signRecord.get("isAgree").toString();
                            if (isAgree.equals("1")) {
                                isSignedMaxVersion = true;
                                break;
                            }
                        }
                    }
                    if (isSignedMaxVersion) {
                        dataModel.setValue("selectstatus", true);
                        formView.setEnable(true, new String[]{"btn_login"});
                    }
                } else {
                    dataModel.setValue("selectstatus", false);
                    formView.setEnable(false, new String[]{"btn_login"});
                }
            }
        }
    }

    default void refreshLoginButtonEnable(IDataModel dataModel, IFormView formView) {
        String loginType = (String) dataModel.getValue("currentlogintype");
        Boolean isSelect = (Boolean) dataModel.getValue("selectstatus");

        // Anonymous login needs no consent; for other types the button follows the checkbox.
        if (EnumLoginType.ANONYMOUS.getType().equals(loginType)) {
            formView.setEnable(Boolean.TRUE, new String[]{"btn_login"});
        } else if (isSelect) {
            formView.setEnable(Boolean.TRUE, new String[]{"btn_login"});
        } else {
            formView.setEnable(Boolean.FALSE, new String[]{"btn_login"});
        }
    }

    default List<String> transComboItemListToValueList(List<ComboItem> comboItemList) {
        // An empty or null list gives null, not an empty list.
        if (CollectionUtils.isEmpty(comboItemList)) {
            return null;
        }
        List<String> loginTypeList = Lists.newArrayListWithCapacity(comboItemList.size());
        for (ComboItem comboItem : comboItemList) {
            loginTypeList.add(comboItem.getValue());
        }
        return loginTypeList;
    }

    default void addFailureTimes(IFormView formView, IPageCache pageCache, String bizUserId) {
        String lockedTimeKey = "lockedTime_" + bizUserId;
        String failureTimesKey = "failureTimes_" + bizUserId;
        // Failures are counted per user in the page cache; from the tenth failure on, each further
        // failure records the current time as the lock time checked by validateRestFailureTime.
        long failureTimes = HRLongValueParseService.getInstance().parseLong(pageCache.get(failureTimesKey));
        failureTimes++;
        pageCache.put(failureTimesKey, String.valueOf(failureTimes));
        if (failureTimes >= 10) {
            long nowTime = new Date().getTime();
            pageCache.put(lockedTimeKey, String.valueOf(nowTime));
            formView.showTipNotification(ResManager.loadKDString("操作太频繁，请60秒后再试。",
                    "AbstractCommonLogin_25", "hrmp-hbss-formplugin"));
        }
    }

    /**
     * 校验当前用户失败剩余冻结秒数
     */
    default boolean validateRestFailureTime(IFormView formView, IPageCache pageCache, String bizUserId) {
        String lockedTimeKey = "lockedTime_" + bizUserId;
        String failureTimesKey = "failureTimes_" + bizUserId;
        long lockedTime = HRLongValueParseService.getInstance().parseLong(pageCache.get(lockedTimeKey));
        // A parsed value of 0 means the user is not locked.
        if (lockedTime == 0L) {
            return true;
        }

        long nowTime = new Date().getTime();
        // Seconds left in the 60-second lock, e.g. locked at T and checked at T+45 s gives 15, so
        // the request is refused.
        long restSecond = 60 - (nowTime - lockedTime) / 1000;
        if (restSecond > 0) {
            // A refused attempt moves the lock time to now, so each try during the lock starts a
            // new full 60 seconds.
            pageCache.put(lockedTimeKey, String.valueOf(nowTime));
            formView.showTipNotification(ResManager.loadKDString("操作太频繁，请60秒后再试。",
                    "AbstractCommonLogin_25", "hrmp-hbss-formplugin"));
            return false;
        }
        // Once the lock has run out, both the lock time and the failure count are cleared, and the
        // user gets ten fresh attempts.
        pageCache.remove(lockedTimeKey);
        pageCache.remove(failureTimesKey);
        return true;
    }

    default void validatePhoneBeforeDoOperation(IFormView formView, IPageCache pageCache, IDataModel dataModel,
                                                        BeforeDoOperationEventArgs args, String phone,
                                                        String bizUserId, String loginType, long privacyId, String terminalType) {
        // Order of checks: phone present, phone belongs to the user, no active lock, then the
        // code. A failed identity check here cancels without counting a failure.
        if (!isValidPhone(formView, phone)) {
            args.setCancel(true);
            return;
        }

        // 验证手机号是否存在
        if (!checkUserIdAndValue(formView, bizUserId, loginType, phone, null)) {
            args.setCancel(true);
            return;
        }

        if (!validateRestFailureTime(formView, pageCache, bizUserId)) {
            args.setCancel(true);
            return;
        }

        String phoneCode = (String) dataModel.getValue("telephonecode");
        if (!validCode(formView, loginType, phone, phoneCode)) {
            // A wrong code counts a failure, cancels the operation and logs a verifyCode login
            // failure.
            addFailureTimes(formView, pageCache, bizUserId);
            args.setCancel(true);
            insertLoginOpLog(terminalType, bizUserId, loginType, "verifyCode");
        } else {
            // 签约隐私服务
            long userTypeId = HRLongValueParseService.getInstance().parseLong(pageCache.get("userTypeId"));
            signPrivacy(bizUserId, userTypeId, privacyId);
        }
    }

    default void validateEmailBeforeDoOperation(IFormView formView, IPageCache pageCache, IDataModel dataModel,
                                                        BeforeDoOperationEventArgs args, String email,
                                                        String bizUserId, String loginType, long privacyId, String terminalType) {
        if (!isValidEmail(formView, email)) {
            args.setCancel(true);
            return;
        }

        String emailCode = (String) dataModel.getValue("emailcode");

        // Unlike the phone path, the lock is checked before the identity check, and an identity
        // mismatch counts as a failure.
        if (!validateRestFailureTime(formView, pageCache, bizUserId)) {
            args.setCancel(true);
            return;
        }

        if (!checkUserIdAndValue(formView, bizUserId, loginType, email, null)) {
            addFailureTimes(formView, pageCache, bizUserId);
            args.setCancel(true);
            return;
        }

        if (validCode(formView, loginType, email, emailCode)) {
            long userTypeId = HRLongValueParseService.getInstance()
                    .parseLong(pageCache.get("userTypeId"));
            signPrivacy(bizUserId, userTypeId, privacyId);
        } else {
            addFailureTimes(formView, pageCache, bizUserId);
            args.setCancel(true);
            insertLoginOpLog(terminalType, bizUserId, loginType, "verifyCode");
        }

    }

    default void validatePasswordBeforeDoOperation(IFormView formView, IPageCache pageCache,
                                                           BeforeDoOperationEventArgs args, String userName,
                                                           String password, String bizUserId,
                                                           String loginType, String terminalType) {
        // No verification code is involved: empty input, the lock and the remote
        // user-name/password check can each cancel the operation.
        if (!isValidUserPassword(formView, userName, password)) {
            args.setCancel(true);
            return;
        }

        if (!validateRestFailureTime(formView, pageCache, bizUserId)) {
            args.setCancel(true);
            return;
        }

        if (!checkUserIdAndValue(formView, bizUserId, loginType, userName, password)) {
            addFailureTimes(formView, pageCache, bizUserId);
            args.setCancel(true);
            // Only a failed credential check is counted and logged, with detail type userNameCode.
            insertLoginOpLog(terminalType, bizUserId, loginType, "userNameCode");
        }
    }

    default void insertLoginOpLog(String terminalType, String realBizUserId, String loginType, String opDetailType) {
        // Terminal type "1" is logged as web; any other value as mobile.
        String clientType = HRStringUtils.equals("1", terminalType) ? "web" : "mobile";
        LoginOpDTO loginOpDTO = new LoginOpDTO(HrGuestUrlUtil.transFromUserID(realBizUserId, loginType), "login", opDetailType, clientType);
        // The log record goes to the hrmp/hbss IHBSSLoginService, with the user id converted by
        // HrGuestUrlUtil for the login type.
        DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSLoginService", "insertLoginOpLog", new Object[] { loginOpDTO });
    }

}
