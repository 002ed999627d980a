/*
 * Drives a mobile guest login form that signs a user in by phone code, email code, or user name
 * and password, as set by a login-configuration record. Binding copies values passed as custom
 * params into the fields, loads the configuration, and builds from it the login-type choices, the
 * banner and background pictures, the privacy statement and the language list. beforeDoOperation
 * validates each send or confirm operation and stores the resolved business user id in the page
 * cache under tempBizUserId; afterDoOperation reads it back to send a code or log in. The page
 * cache also carries the serialized configuration, bizAppId and the privacy statement id between
 * these events. A language change ends in confirmCallBack, which either switches the session
 * language and reopens the form or restores the shown language.
 */
package kd.hr.hbss.formplugin.web.login.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.model.Language;
import kd.bos.login.user.LanguageService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.common.util.DynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.domain.repository.login.HrLoginCommonRepository;
import kd.hr.hbss.common.constants.login.EnumLoginType;
import kd.hr.hbss.common.constants.login.LoginCommonConstants;
import kd.hr.hbss.common.constants.login.LoginFormConstants;
import kd.hr.hbss.formplugin.web.login.AbstractCommonLogin;

import org.apache.commons.lang.StringUtils;

public class PhoneCommonLoginPlugin extends AbstractMobFormPlugin implements AbstractCommonLogin, LoginCommonConstants, LoginFormConstants {

    private static final Log LOGGER = LogFactory.getLog(PhoneCommonLoginPlugin.class);
    /**
     * Operation key for sending a phone verification code; beforeDoOperation validates it and
     * afterDoOperation sends the message.
     */
    private static final String DONOTHING_SENDMSG = "donothing_sendmsg";
    /**
     * Operation key for the final login confirmation; beforeDoOperation validates by login type
     * and afterDoOperation performs the login.
     */
    private static final String DONOTHING_CONFIEM = "donothing_confirm";
    /**
     * Form id of this login page; switchLanguage uses it to build the URL that reloads the page in
     * the new language.
     */
    private static String FORM_HBSS_COMMONLOGIN = "hbss_commonlogin";

    @Override
    public void registerListener(EventObject e) {
        // The three login-type containers need click listeners so that click below receives their
        // events.
        super.registerListener(e);
        this.addClickListeners("telephonelogintype", "emaillogintype", "usernamelogintype");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object eventSource = evt.getSource();
        // Only container clicks switch the login type; any other source is just logged.
        if (eventSource instanceof Container) {
            String containerKey = ((Container) eventSource).getKey();
            LOGGER.info("Click with containerKey: {}.", containerKey);
            // Each branch writes the chosen type into currentlogintype, which propertyChanged also
            // handles.
            switch (containerKey) {
                case "telephonelogintype": {
                    this.getModel().setValue("currentlogintype", EnumLoginType.PHONE.getType());
                    break;
                }
                case "emaillogintype": {
                    this.getModel().setValue("currentlogintype", EnumLoginType.EMAIL.getType());
                    break;
                }
                case "usernamelogintype": {
                    this.getModel().setValue("currentlogintype", EnumLoginType.ANONYMOUS.getType());
                    // The user name branch also enables the login button directly.
                    getView().setEnable(true, "btn_login");
                    break;
                }
                default: {
                    LOGGER.info("Ignore with key: {}.", containerKey);
                    break;
                }
            }
            // The error label is cleared after any container click, including unknown keys, so an
            // old message never stays under a newly chosen login type.
            setLabelValue("labelap_err", "");
        } else {
            LOGGER.info("Ignore with eventSource: {}.", eventSource);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // These custom params reuse the keys that the privacy form launch fills from the current
        // entries, so a form opened with them shows the same values again.
        this.getModel().setValue("telephone", formShowParameter.getCustomParam("phone"));
        this.getModel().setValue("telephonecode", formShowParameter.getCustomParam("verifyCode"));
        this.getModel().setValue("email", formShowParameter.getCustomParam("email"));
        this.getModel().setValue("emailcode", formShowParameter.getCustomParam("emailcode"));
        this.getModel().setValue("username", formShowParameter.getCustomParam("username"));
        this.getModel().setValue("passwordcode", formShowParameter.getCustomParam("passwordcode"));

        // 获取登录配置
        String loginConfigNumber = formShowParameter.getCustomParam("loginConfigNumber");
        // Without a configuration number, or when no record matches it, binding stops here, and
        // pictures, login types, privacy and language are left as the form defines them.
        if (HRStringUtils.isEmpty(loginConfigNumber)) {
            return;
        }
        String bizUserId = formShowParameter.getCustomParam("bizUserId");
        DynamicObject loginConfigDynamicObject = HrLoginCommonRepository.loadLoginConfigByNumber(loginConfigNumber);
        if (loginConfigDynamicObject == null) {
            return;
        }
        // The record is cached as JSON because beforeDoOperation needs it on later requests; it
        // parses it back with the entity name hbss_loginconfig.
        this.getPageCache().put("loginConfigItem", DynamicObjectJsonSerializer.convertDynamicObjectToJson(loginConfigDynamicObject));
        String bizAppId = loginConfigDynamicObject.getString("redirectform.bizappid.id");
        // The business app id is cached for checkUseridAndPhone, which loads the app record from
        // it to pick the remote service.
        this.getPageCache().put("bizAppId", bizAppId);

        //登录方式展示
        List<String> loginTypeList = this.initLoginType(loginConfigNumber, bizUserId, loginConfigDynamicObject, (String) formShowParameter.getCustomParam("currentlogintype"));
        //标题图片及背景图片
        this.initPic(loginConfigDynamicObject);
        //隐私声明
        String bizCustomParam = this.getView().getFormShowParameter().getCustomParam("bizCustomParam");
        String originalUrlParams = HrGuestUrlUtil.getMobileHtmlUrl(RequestContext.get().getAccountId(), loginConfigNumber, bizUserId, bizCustomParam);
        // The domain context URL plus the slash is stripped so that only the relative path and
        // query reach the parameter parser.
        originalUrlParams = originalUrlParams.replace(UrlService.getDomainContextUrl() + "/", "");
        // The parameters parsed here are cached in the page cache; beforeDoOperation later calls
        // this method with null and the same cache.
        Map<String, Object> params = this.getSafeUriParamsFromCache(originalUrlParams, getPageCache());
        this.initPrivacy(loginConfigDynamicObject, bizUserId, params, this.getPageCache(), this.getView(), this.getModel());
        //语言
        this.initLanguage(loginTypeList);
        this.refreshLoginButtonEnable(this.getModel(), this.getView());
    }

    private void initPic(DynamicObject loginConfigItem) {
        // With a domain context URL D, the base is D/attachment/downloadImage, and configured
        // picture paths are appended to it.
        String imageServerUrl = new StringBuilder().append(UrlService.getDomainContextUrl()).append("/")
                .append("attachment").append("/")
                .append("downloadImage").toString();
        // 标题图片
        String bannerGroup = loginConfigItem.getString("bannergroup");
        String bannerPic = loginConfigItem.getString("bannerpic");
        String bannerPicUrl;
        // When the group is "99", the configured path is used: paths under the two fixed prefixes
        // are kept as they are, and any other path is joined to the download base with exactly one
        // slash. For example, "img/a.png" and "/img/a.png" both give
        // D/attachment/downloadImage/img/a.png.
        if (HRStringUtils.equals("99", bannerGroup)) {
            if (bannerPic.startsWith("/images") || bannerPic.startsWith("/kingdee")) {
                bannerPicUrl = bannerPic;
            } else {
                if (bannerPic.startsWith("/")) {
                    bannerPicUrl = imageServerUrl + bannerPic;
                } else {
                    bannerPicUrl = imageServerUrl + "/" + bannerPic;
                }
            }
        } else {
            // For any other group the system picture is used, and the alternate one replaces it
            // when it is set and the request language tag does not start with "zh-".
            bannerPicUrl = loginConfigItem.getString("sysbannerpic");
            String nonZHImage = loginConfigItem.getString("sysbannerpicl");
            if (HRStringUtils.isNotEmpty(nonZHImage) && !RequestContext.get().getLang().getLangTag().startsWith("zh-")) {
                bannerPicUrl = nonZHImage;
            }
        }
        Image titleImg = this.getControl("bannerpic");
        titleImg.setUrl(bannerPicUrl);

        // 背景图片
        String backgroundGroup = loginConfigItem.getString("backgroundgroup");
        String backgroundPic = loginConfigItem.getString("backgroundpic");
        // This initial value is always replaced by the if/else below, which holds the rules that
        // take effect.
        String backgroundPicUrl = HRStringUtils.equals("99", backgroundGroup) && (!backgroundPic.startsWith("/images") && !backgroundPic.startsWith("/kingdee")) ? imageServerUrl + backgroundPic : backgroundPic;
        // The background follows the same "99" rule as the banner, but it has no alternate picture
        // for other languages.
        if (HRStringUtils.equals("99", backgroundGroup)) {
            if (backgroundPic.startsWith("/images") || backgroundPic.startsWith("/kingdee")) {
                backgroundPicUrl = backgroundPic;
            } else {
                backgroundPicUrl = imageServerUrl + (backgroundPic.startsWith("/") ? "" : "/") + backgroundPic;
            }
        } else {
            backgroundPicUrl = loginConfigItem.getString("sysbackgroundpic");
        }
        Container flexPanel = this.getView().getControl("flexpanelap_login");
        flexPanel.setBackgroundImg(backgroundPicUrl);
    }

    /**
     * Builds the login-type combo from the configuration and URL parameters, picks the current
     * type, and hides the tab of each type that is not offered.
     */
    private List<String> initLoginType(String loginConfigNumber, String bizUserId, DynamicObject loginConfigDynamicObject, String defaultLoginType) {
        String bizCustomParam = this.getView().getFormShowParameter().getCustomParam("bizCustomParam");
        String originalUrlParams = HrGuestUrlUtil.getMobileHtmlUrl(RequestContext.get().getAccountId(), loginConfigNumber, bizUserId, bizCustomParam);
        originalUrlParams = originalUrlParams.replace(UrlService.getDomainContextUrl() + "/", "");
        Map<String, Object> params = this.getSafeUriParamsFromCache(originalUrlParams, getPageCache());
        List<ComboItem> comboItemList = buildLoginTypeComboItems(loginConfigDynamicObject, params);
        ComboEdit loginTypeEdit = this.getControl("currentlogintype");
        loginTypeEdit.setComboItems(comboItemList);
        // With no default type passed in, the first combo item is chosen, so at least one item is
        // needed here; an empty list would make get(0) throw.
        if (StringUtils.isEmpty(defaultLoginType)) {
            this.getModel().setValue("currentlogintype", comboItemList.get(0).getValue());
        } else {
            this.getModel().setValue("currentlogintype", defaultLoginType);
        }
        Set<String> loginTypes = comboItemList.stream().map(ComboItem::getValue).collect(Collectors.toSet());
        if (!loginTypes.contains(EnumLoginType.PHONE.getType())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"telephonelogintype"});
        }
        if (!loginTypes.contains(EnumLoginType.EMAIL.getType())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"emaillogintype"});
        }
        if (!loginTypes.contains(EnumLoginType.ANONYMOUS.getType())) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"usernamelogintype"});
        }
        // When only one type is offered, the container for switching to another type is hidden as
        // well.
        if (1 == comboItemList.size()) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"otherlogintype"});
        }
        // The returned values are the login type codes, which initLanguage uses to build the
        // language choices.
        return this.transComboItemListToValueList(comboItemList);
    }

    private void initLanguage(List<String> loginTypeList) {
        String loginType = (String) getModel().getValue("currentlogintype");
        // businessFormId is read from the page cache, so the language list depends on whatever has
        // already been stored under that key.
        String formId = this.getPageCache().get("businessFormId");
        List<ComboItem> comboItemList = this.buildDefaultLangComboList(loginTypeList, formId);

        ComboEdit sysLangEdit = this.getControl("lang");
        sysLangEdit.setComboItems(comboItemList);
        Set<String> sysLangNumberSet = comboItemList.stream().map(ComboItem::getValue).collect(Collectors.toSet());

        String currentLangNumber = RequestContext.get().getLang().name();
        LOGGER.info("Init language with currentLangNumber: {}, sysLangNumberSet: {}, loginType: {}.",
                currentLangNumber, sysLangNumberSet, loginType);
        this.showCurrentLang();
    }

    /**
     * Sets the lang field back to the request language. The value is set between beginInit and
     * endInit, so this reset is meant not to re-enter the lang branch of propertyChanged, and
     * updateView sends it to the client.
     */
    private void showCurrentLang() {
        this.getModel().beginInit();
        this.getModel().setValue("lang", RequestContext.get().getLang().name());
        this.getView().updateView("lang");
        this.getModel().endInit();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        switch (fieldKey) {
            case "lang": {
                // The callback passed here restores the current language on the client.
                this.languagePropertyChanged(this, this.getView(), "lang",
                        "langCallBackId", (it) -> {
                            this.showCurrentLang();
                        });
                break;
            }
            case "selectstatus":
            // Both the privacy checkbox and a login-type change re-derive the button state, so the
            // login button is enabled only while selectstatus is true. selectstatus must hold a
            // non-null Boolean, or the unboxing throws.
            case "currentlogintype": {
                boolean selected = (Boolean) this.getModel().getValue("selectstatus");
                this.getView().setEnable(selected, new String[]{"btn_login"});
                break;
            }
            case "telephone":
            case "email": {
                // Editing the phone or email clears the old error message.
                setLabelValue(this.getView(), "labelap_err", "");
                break;
            }
            case "telephonecode": {
                break;
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Yes applies the language chosen in the lang field; any other answer puts the field back
        // to the current request language, so the field never shows a language that is not in
        // effect.
        if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            this.switchLanguage((String) this.getModel().getValue("lang"));
        } else {
            this.showCurrentLang();
        }
    }

    /**
     * Checks only emptiness and a length of exactly six characters. For example, "12345" shows the
     * wrong-code message, "123456" clears the label, and an empty value shows the empty-code
     * message.
     */
    private void realValidPhoneCode() {
        String code = (String) this.getModel().getValue("telephonecode");
        if (HRStringUtils.isEmpty(code)) {
            setLabelValue("labelap_err", ResManager.loadKDString("验证码不能为空。", "AbstractCommonLogin_9", "hrmp-hbss-formplugin", new Object[0]));
            return;
        }
        if (code.length() != 6) {
            setLabelValue("labelap_err", ResManager.loadKDString("验证码错误，请重新输入。", "AbstractCommonLogin_10", "hrmp-hbss-formplugin", new Object[0]));
        } else {
            setLabelValue("labelap_err", "");
        }
    }

    /**
     * Returns true only when sysLang differs from the request language and matches, ignoring case,
     * the number of a language known to the account. Otherwise nothing changes and false is
     * returned.
     */
    private boolean switchLanguage(String sysLang) {
        boolean needChange = false;
        if (!HRStringUtils.equals(sysLang, RequestContext.get().getLang().name())) {
            LOGGER.info(new StringBuilder("before switchLanguage:").append(RequestContext.get().getLang().name()).toString());

            for (Language langObj : this.getSysLanguageList()) {
                if (sysLang.equalsIgnoreCase(langObj.getNumber())) {
                    needChange = true;
                    break;
                }
            }

            if (needChange) {
                // The session value and the request context are both updated, so the current
                // request and later ones use the new language.
                SessionManager.editSessionValue(RequestContext.get().getGlobalSessionId(), "language", sysLang);
                RequestContext.get().setLang(Lang.from(sysLang));
                LOGGER.info(new StringBuilder("after switchLanguage:").append(RequestContext.get().getLang().name()).toString());

                // 切换语言后重新加载页面
                FormShowParameter formShowParameter = this.getView().getFormShowParameter();
                String accountId = RequestContext.get().getAccountId();
                String loginConfigNumber = formShowParameter.getCustomParam("loginConfigNumber");
                String bizFormId = formShowParameter.getCustomParam("bizFormId");
                String bizUserId = formShowParameter.getCustomParam("bizUserId");
                String bizCustomParam = formShowParameter.getCustomParam("bizCustomParam");
                // The reload URL keeps the configuration, form and user ids. With values c1, f1
                // and u1 the query is &loginConfigNumber=c1&bizFormId=f1&bizUserId=u1; a missing
                // param is joined as the text "null".
                String queryParam = "&loginConfigNumber=" + loginConfigNumber + "&bizFormId=" + bizFormId + "&bizUserId=" + bizUserId;
                if (HRStringUtils.isNotEmpty(bizCustomParam)) {
                    queryParam += "&bizCustomParam=" + bizCustomParam;
                }
                String url = this.getFormUrlByGuest(accountId, FORM_HBSS_COMMONLOGIN) + queryParam + "&language=" + RequestContext.get().getLang().toString();
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                Map<String, String> urlMap = new HashMap<>(2);
                urlMap.put("url", url);
                urlMap.put("openStyle", "0");
                // openStyle "0" is passed with the openUrl client action that loads the rebuilt
                // URL.
                proxy.addAction("openUrl", urlMap);
            }

            LOGGER.info(new StringBuilder("sysLang:").append(sysLang).append(", needChange:").append(needChange).toString());
            return needChange;
        } else {
            return needChange;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String privacyDisabled = this.getPageCache().get("privacyDisable");
        String loginType = (String) this.getModel().getValue("currentlogintype");
        // A disabled privacy service blocks every operation except in the user name login type,
        // which needs no phone or email contact.
        if (HRStringUtils.isNotEmpty(privacyDisabled) && !EnumLoginType.ANONYMOUS.getType().equals(loginType)) {
            setLabelValue("labelap_err", ResManager.loadKDString("隐私服务已被禁用，请联系管理员处理。", "AbstractCommonLogin_3", "hrmp-hbss-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // Expired cached phone codes are dropped before any operation is validated.
        this.updateCacheCodeAndTime();
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        String originalBizUserId = this.getView().getFormShowParameter().getCustomParam("bizUserId");
        String bizUserId = null;
        // The configuration was stored as JSON at bind time, and the URL parameters are read from
        // the page cache, so this method depends on beforeBindData having run.
        DynamicObject loginConfigItem = DynamicObjectJsonSerializer.parseDynamicObjectJson(this.getPageCache().get("loginConfigItem"), "hbss_loginconfig");
        Map<String, Object> params = this.getSafeUriParamsFromCache(null, getPageCache());
        String email = (String) this.getModel().getValue("email");
        String phone = (String) this.getModel().getValue("telephone");
        Boolean privacySelectStatus = (Boolean) this.getModel().getValue("selectstatus");
        long privacyId = HRLongValueParseService.getInstance().parseLong(this.getPageCache().get("maxPrivacyStatementId"));
        switch (formOp) {
            case DONOTHING_SENDMSG: {
                if (this.isValidPrivacySelectStatus(this.getView(), privacySelectStatus)
                    && this.isValidPhone(this.getView(), phone)) {
                    // A code is sent only when privacy is accepted, the phone is valid, and the
                    // resolved user id passes checkUserIdAndValue; any failure cancels the
                    // operation, and afterDoOperation is then not reached for it.
                    bizUserId = this.getBizUserId("2", loginConfigItem, originalBizUserId, params, loginType, phone);
                    if (!checkUserIdAndValue(this.getView(), bizUserId, loginType, phone, null)) {
                        args.setCancel(true);
                    }
                } else {
                    args.setCancel(true);
                }
                break;
            }
            case "sendemail": {
                if (this.isValidPrivacySelectStatus(this.getView(), privacySelectStatus)
                    && this.isValidEmail(this.getView(), email)) {
                    bizUserId = this.getBizUserId("2", loginConfigItem, originalBizUserId, params, loginType, email);
                    if (!checkUserIdAndValue(this.getView(), bizUserId, loginType, email, null)) {
                        args.setCancel(true);
                    }
                } else {
                    args.setCancel(true);
                }
                break;
            }
            case "donothing_privacyshow": {
                // A parsed statement id of 0 is treated as no privacy statement, so the statement
                // form is not opened.
                if (privacyId == 0L) {
                    this.getView().showTipNotification(ResManager.loadKDString("隐私声明为空。", "AbstractCommonLogin_24", "hrmp-hbss-formplugin", new Object[0]));
                    args.setCancel(true);
                }
                break;
            }
            case DONOTHING_CONFIEM: {
                String terminalType = "2";
                // The confirm operation validates by login type: "1" with the phone, "2" with the
                // email, and "3" with the user name and password, all using terminal type "2".
                // Each branch stores the resolved user id and returns, so the shared put at the
                // end is not reached. A null login type would make this switch throw.
                switch (loginType) {
                    case "1":
                        bizUserId = this.getBizUserId(terminalType, loginConfigItem, originalBizUserId, params, loginType, phone);
                        this.validatePhoneBeforeDoOperation(this.getView(), this.getPageCache(), this.getModel(), args, phone, bizUserId, loginType, privacyId, "2");
                        this.getPageCache().put("tempBizUserId", bizUserId);
                        return;
                    case "2":
                        bizUserId = this.getBizUserId(terminalType, loginConfigItem, originalBizUserId, params, loginType, email);
                        this.validateEmailBeforeDoOperation(this.getView(), this.getPageCache(), this.getModel(), args, email, bizUserId, loginType, privacyId, "2");
                        this.getPageCache().put("tempBizUserId", bizUserId);
                        return;
                    case "3":
                        String userName = (String) this.getModel().getValue("username");
                        String password = (String) this.getModel().getValue("passwordcode");
                        bizUserId = this.getBizUserId(terminalType, loginConfigItem, originalBizUserId, params, loginType, userName);
                        this.validatePasswordBeforeDoOperation(this.getView(), this.getPageCache(), args, userName, password, bizUserId, loginType, "2");
                        this.getPageCache().put("tempBizUserId", bizUserId);
                        return;
                    default:
                        this.getPageCache().put("tempBizUserId", bizUserId);
                        return;
                }
            }
        }
        // For the send and privacy operations, the id resolved above, or null, is left in the page
        // cache for afterDoOperation.
        this.getPageCache().put("tempBizUserId", bizUserId);
    }

    private List<Language> getSysLanguageList() {
        String tenantId = RequestContext.get().getTenantId();
        // The account is resolved from the request's account and tenant ids, and every language of
        // that account is returned.
        Account currentCenter = AccountUtils.getCorrectAccount(RequestContext.get().getAccountId(), tenantId);
        return LanguageService.getAllLanguage(currentCenter);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // The user id comes from the page cache, where beforeDoOperation stored it for this same
        // operation.
        String bizUserId = this.getPageCache().get("tempBizUserId");
        String loginType = (String) this.getModel().getValue("currentlogintype");
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        switch (formOp) {
            case DONOTHING_SENDMSG: {
                String phone = (String) this.getModel().getValue("telephone");
                sendMessage(this.getView(), bizUserId, loginType, phone);
                break;
            }
            case "sendemail": {
                String email = (String) this.getModel().getValue("email");
                sendMessage(this.getView(), bizUserId, loginType, email);
                break;
            }
            case DONOTHING_CONFIEM: {
                String value = StringUtils.EMPTY;
                String credential = StringUtils.EMPTY;
                // The value and credential pair is taken from the fields of the active login type;
                // for an unknown type both stay empty strings.
                if(HRStringUtils.equals(EnumLoginType.PHONE.getType(),loginType)){
                    value = (String) this.getModel().getValue("telephone");
                    credential = (String) this.getModel().getValue("telephonecode");
                }else if(HRStringUtils.equals(EnumLoginType.EMAIL.getType(),loginType)){
                    value = (String) this.getModel().getValue("email");
                    credential = (String) this.getModel().getValue("emailcode");
                }else if(HRStringUtils.equals(EnumLoginType.ANONYMOUS.getType(),loginType)){
                    value = (String) this.getModel().getValue("username");
                    credential = (String) this.getModel().getValue("passwordcode");
                }
                String formId = this.getView().getFormShowParameter().getCustomParam("bizFormId");
                String loginConfigNumber = this.getView().getFormShowParameter().getCustomParam("loginConfigNumber");
                String originalBizUserId = this.getView().getFormShowParameter().getCustomParam("bizUserId");
                String bizCustomParam = this.getView().getFormShowParameter().getCustomParam("bizCustomParam");
                // The message status is updated before the login call, both with the same type,
                // value and credential.
                this.updateMessageStatus(loginType,value, credential);
                this.hrUserLogin(this.getView(), formId, loginConfigNumber, originalBizUserId, bizUserId, bizCustomParam, loginType, value, credential);
                break;
            }
            case "donothing_privacyshow": {
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("hbss_privacy");
                formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                FormShowParameter oldFormShowParameter = this.getView().getFormShowParameter();
                // The privacy form gets a copy of this form's custom params plus the current
                // entries, under the same keys that beforeBindData reads.
                formShowParameter.setCustomParams(oldFormShowParameter.getCustomParams());
                long privacyId = HRLongValueParseService.getInstance().parseLong(this.getPageCache().get("maxPrivacyStatementId"));
                formShowParameter.setCustomParam("privacyId", privacyId);
                boolean selectFlag = (Boolean) this.getModel().getValue("selectstatus");
                // The agreement flag key includes the statement id; with id 15 the key is
                // "15_isUserAgree".
                formShowParameter.setCustomParam(privacyId + "_isUserAgree", selectFlag);
                formShowParameter.setCustomParam("privacyId", privacyId);
                if(HRStringUtils.equals(EnumLoginType.PHONE.getType(),loginType)){
                    formShowParameter.setCustomParam("phone", this.getModel().getValue("telephone"));
                    formShowParameter.setCustomParam("verifyCode", this.getModel().getValue("telephonecode"));
                }else if(HRStringUtils.equals(EnumLoginType.EMAIL.getType(),loginType)){
                    formShowParameter.setCustomParam("email", this.getModel().getValue("email"));
                    formShowParameter.setCustomParam("emailcode", this.getModel().getValue("emailcode"));
                }else if(HRStringUtils.equals(EnumLoginType.ANONYMOUS.getType(),loginType)){
                    formShowParameter.setCustomParam("username", this.getModel().getValue("username"));
                    formShowParameter.setCustomParam("passwordcode", this.getModel().getValue("passwordcode"));
                }
                formShowParameter.setCustomParam("currentlogintype", loginType );
                // A versionUpdate entry in the page cache is passed on as the string "true".
                if (this.getPageCache().get("versionUpdate") != null) {
                    formShowParameter.setCustomParam("versionUpdate", "true" );
                }
                this.getView().showForm(formShowParameter);
                break;
            }
        }
    }

    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        String eventKey = eventArgs.getKey();
        // The "privacy" custom event opens the same statement form as the privacy operation, but
        // performs the zero-id check itself because it does not go through beforeDoOperation.
        if (HRStringUtils.equals("privacy",eventKey )) {
            long privacyId = HRLongValueParseService.getInstance().parseLong(this.getPageCache().get("maxPrivacyStatementId"));
            String loginType = (String) this.getModel().getValue("currentlogintype");
            if (privacyId == 0L) {
                this.getView().showTipNotification(ResManager.loadKDString("隐私声明为空。", "AbstractCommonLogin_24", "hrmp-hbss-formplugin", new Object[0]));
                return;
            }
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.setFormId("hbss_privacy");
            formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            FormShowParameter oldFormShowParameter = this.getView().getFormShowParameter();
            formShowParameter.setCustomParams(oldFormShowParameter.getCustomParams());
            formShowParameter.setCustomParam("privacyId", privacyId);
            boolean selectFlag = (Boolean) this.getModel().getValue("selectstatus");
            formShowParameter.setCustomParam(privacyId + "_isUserAgree", selectFlag);
            formShowParameter.setCustomParam("privacyId", privacyId);
            if(HRStringUtils.equals(EnumLoginType.PHONE.getType(),loginType)){
                formShowParameter.setCustomParam("phone", this.getModel().getValue("telephone"));
                formShowParameter.setCustomParam("verifyCode", this.getModel().getValue("telephonecode"));
            }else if(HRStringUtils.equals(EnumLoginType.EMAIL.getType(),loginType)){
                formShowParameter.setCustomParam("email", this.getModel().getValue("email"));
                formShowParameter.setCustomParam("emailcode", this.getModel().getValue("emailcode"));
            }else if(HRStringUtils.equals(EnumLoginType.ANONYMOUS.getType(),loginType)){
                formShowParameter.setCustomParam("username", this.getModel().getValue("username"));
                formShowParameter.setCustomParam("passwordcode", this.getModel().getValue("passwordcode"));
            }
            formShowParameter.setCustomParam("currentlogintype", loginType );
            if (this.getPageCache().get("versionUpdate") != null) {
                formShowParameter.setCustomParam("versionUpdate", "true" );
            }
            this.getView().showForm(formShowParameter);
        }
    }
    /**
     * 校验用户与手机号是否匹配，默认进行校验，可通过系统配置项 kd.hr.guest.commonlogin.checkuserid 关闭
     */
    private boolean checkUseridAndPhone(BeforeDoOperationEventArgs e) {
        // Checking is on when the tenant property is empty; any set value is parsed as a boolean,
        // so only "true" in any letter case keeps it on.
        boolean isCheckUserId = true;
        String checkUserId = SystemPropertyUtils.getProptyByTenant("kd.hr.guest.commonlogin.checkuserid", RequestContext.get().getTenantId());
        if (HRStringUtils.isNotEmpty(checkUserId)) {
            isCheckUserId = Boolean.parseBoolean(checkUserId);
        }
        if (!isCheckUserId) {
            return true;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String userId = formShowParameter.getCustomParam("bizUserId");
        String phone = (String) this.getModel().getValue("telephone");
        // Results are cached per user and phone, for example under "u1_p1", so a repeated check
        // for the same pair skips the remote call.
        String isValid = this.getPageCache().get(userId + "_" + phone);
        if (HRStringUtils.isNotEmpty(isValid)) {
            boolean canSendMsg = Boolean.parseBoolean(isValid);
            if (!canSendMsg) {
                setLabelValue("labelap_err", ResManager.loadKDString("手机号不存在或错误。", "AbstractCommonLogin_20", "hrmp-hbss-formplugin", new Object[0]));
                e.setCancel(true);
            }
            return canSendMsg;
        }
        // 调用业务应用服务校验，结果缓存到页面缓存
        String bizAppId = this.getPageCache().get("bizAppId");
        // The cloud and app numbers of the business app, lower-cased, select the service that
        // checks whether the user id and phone match.
        DynamicObject bizAppObject = getBizAppObject(bizAppId);
        String cloudId = bizAppObject.getString("bizcloud.number").toLowerCase();
        String appId = bizAppObject.getString("number").toLowerCase();
        boolean matched = (Boolean) DispatchServiceHelper.invokeBizService(cloudId, appId, "IHrBizLoginService", "checkUserIdAndPhone", new Object[]{userId, phone});
        // Both outcomes are stored as "true" or "false", and a failed match both shows the error
        // and cancels the operation.
        this.getPageCache().put(userId + "_" + phone, String.valueOf(matched));
        if (!matched) {
            setLabelValue("labelap_err", ResManager.loadKDString("手机号不存在或错误。", "AbstractCommonLogin_20", "hrmp-hbss-formplugin", new Object[0]));
            e.setCancel(true);
        }
        return matched;
    }

    private String getFormUrlByGuest(String accountId, String formId) {
        // {domainContextUrl}/mobile.html?userId=Guest&needReset=true&accountId=xxxxx&form=yyyyy
        String domainContextUrl = UrlService.getDomainContextUrl();
        StringBuilder sb = new StringBuilder();
        // With account id a1 and this form's id, the result is
        // D/mobile.html?userId=Guest&needReset=true&accountId=a1&form=hbss_commonlogin.
        sb.append(domainContextUrl).append("/mobile.html?userId=Guest&needReset=true")
                .append("&accountId=").append(accountId)
                .append("&form=").append(formId);
        return sb.toString();
    }

    private DynamicObject getVerifyCodeMessage() {
        String phone = (String) this.getModel().getValue("telephone");
        // The lookup uses the masked phone from hidePhone, not the raw one.
        phone = hidePhone(phone);
        return HrLoginCommonRepository.getVerifyCodeMessage(EnumLoginType.PHONE.getType(), phone);
    }

    private void updateCacheCodeAndTime() {
        String codeAndTime = getCacheCodeAndTime();
        if (HRStringUtils.isNotEmpty(codeAndTime)) {
            // The cached value must contain an underscore; the part after the first underscore is
            // parsed as a time. For example, "abc_42" gives 42.
            long dateTime = HRLongValueParseService.getInstance().parseLong(codeAndTime.split("_")[1]);
            int second = this.getBetweenSecond(dateTime);
            // When getBetweenSecond gives zero or less for that time, the phone's cache entry is
            // removed, so getCacheCodeAndTime returns nothing for it afterwards.
            if (second <= 0) {
                String phone = (String) this.getModel().getValue("telephone");
                this.getPageCache().remove(phone);
            }
        }
    }

    private String getCacheCodeAndTime() {
        String phone = (String) this.getModel().getValue("telephone");
        // The page cache key is the phone value itself.
        return this.getPageCache().get(phone);
    }

    /**
     * Looks up the label by key on this form's view and sets its text; callers pass an empty
     * string to clear an error.
     */
    private void setLabelValue(String key, String value) {
        Label label = this.getView().getControl(key);
        label.setText(value);
    }
}
