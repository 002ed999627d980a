/*
 * Drives a PC login form from the login configuration named in its show parameters. Before
 * binding, it loads that configuration and sets up images, login types, privacy data and language
 * choices. It also caches the configuration JSON and the business app id in the page cache. Field
 * edits toggle the login button and the error label. beforeDoOperation checks privacy and the
 * phone, email or username input, resolves a business user id and caches it under tempBizUserId.
 * afterDoOperation reads that id back to send a code, log in or open the privacy page, so both
 * must run for the same operation in that order.
 */
package kd.hr.hbss.formplugin.web.login.pc;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Image;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.application.impl.common.HRLongValueParseService;
import kd.hr.hbp.common.util.DynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hbss.bussiness.domain.repository.login.HrLoginCommonRepository;
import kd.hr.hbss.common.constants.login.EnumLoginType;
import kd.hr.hbss.common.constants.login.LoginCommonConstants;
import kd.hr.hbss.common.constants.login.LoginFormConstants;
import kd.hr.hbss.formplugin.web.login.AbstractCommonLogin;

/*************************************************************************
 * 类说明：pc登录插件
 * *****/
public class PcCommonLoginPlugin extends HRDynamicFormBasePlugin implements AbstractCommonLogin, LoginCommonConstants, LoginFormConstants {

    private static final Log LOGGER = LogFactory.getLog(PcCommonLoginPlugin.class);
    /**
     * Page-cache key that carries the business user id resolved in beforeDoOperation over to
     * afterDoOperation, which cannot see the earlier method's locals.
     */
    private static final String CACHE_KEY_TEMP_BIZ_USER_ID = "tempBizUserId";

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Each of these three containers switches the login type in click(); without these
        // listeners those clicks never reach the plugin.
        addClickListeners(new String[]{"telephonelogintype",
                "emaillogintype", "usernamelogintype"});
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // Runs setup before data binding so the combo items, images and default login type are
        // already in place when the form is shown.
        init();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // 属性发生变化后的回调。（单据头字段值改变、单据体分录行增行删行移动时触发，一次交互可能会触发多次。如前后端多次交互、值回填等）
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            // A language change is confirmed through a message box whose callback id is
            // langCallBackId; confirmCallBack matches that id to either switch the language or put
            // the current one back.
            case "lang":
                // 语种
                languagePropertyChanged(this, this
                        .getView(), "lang", "langCallBackId", args1 -> {
                    showCurrentLang();
                });
                break;
            // The login button follows the agreement tick directly: ticking enables it and
            // unticking disables it.
            case "selectstatus":
                // 同意/确认勾选
                getView().setEnable((Boolean) getModel().getValue("selectstatus"), "btn_login");
                break;
            // Editing the phone or email clears any earlier error so it does not stay next to the
            // new input.
            case "telephone":
            case "email":
                setLabelValue(getView(), "labelap_err", "");
                break;
            // Only the address paired with the edited code field is checked: phone for
            // telephonecode, email for emailcode. A failed check returns early, which here ends
            // the method just as the break does.
            case "telephonecode":
            case "emailcode":
                // 校验手机号码合理性
                if (HRStringUtils.equals(fieldKey, "telephonecode") && !isValidPhone(getView(), (String) getModel().getValue(
                        "telephone"))) {
                    return;
                }
                // 校验邮箱合理性
                if (HRStringUtils.equals(fieldKey, "emailcode") && !isValidEmail(getView(), (String) getModel().getValue(
                        "email"))) {
                    return;
                }
                break;
            // An empty password shows the error and returns with the button untouched; otherwise
            // the error is cleared and the button is enabled once the username is also filled.
            // This branch never disables the button: username "a" with password "x" enables it,
            // and blanking the password afterwards only shows the error.
            case "passwordcode":
                // 密码框发生变化时
                String userName = (String) getModel().getValue("username");
                String code = (String) getModel().getValue(fieldKey);
                if (HRStringUtils.isEmpty(code)) {
                    setLabelValue(getView(), "labelap_err", ResManager.loadKDString("密码不能为空。",
                            "AbstractCommonLogin_19", "hrmp-hbss-formplugin",
                            new Object[]{}));
                    return;
                } else {
                    setLabelValue(getView(), "labelap_err", "");
                }
                if (HRStringUtils.isNotEmpty(userName) && HRStringUtils.isNotEmpty(code)) {
                    getView().setEnable(Boolean.TRUE, "btn_login");
                }
                break;
            // Mirror of the password case with the roles swapped. userName is the variable
            // declared in the passwordcode case, since all cases share one switch scope. An empty
            // username shows its error and leaves the button as it was.
            case "username":
                // 用户名输入框发生变化时
                userName = (String) getModel().getValue(fieldKey);
                String userCode = (String) getModel().getValue("passwordcode");
                if (HRStringUtils.isEmpty(userName)) {
                    setLabelValue(getView(), "labelap_err", ResManager.loadKDString("用户名不能为空。",
                            "AbstractCommonLogin_13", "hrmp-hbss-formplugin",
                            new Object[]{}));
                    return;
                } else {
                    setLabelValue(getView(), "labelap_err", "");
                }
                if (HRStringUtils.isNotEmpty(userName) && HRStringUtils.isNotEmpty(userCode)) {
                    getView().setEnable(Boolean.TRUE, "btn_login");
                }
                break;
            // The anonymous type, which the click handler and afterDoOperation tie to the username
            // and password fields, enables login without the agreement tick; every other type
            // follows selectstatus again.
            case "currentlogintype":
                // 当登录方式切换后，判断匿名登录
                String loginType = (String) getModel().getValue("currentlogintype");
                if (HRStringUtils.equals(loginType, EnumLoginType.ANONYMOUS.getType())) {
                    getView().setEnable(Boolean.TRUE, "btn_login");
                } else {
                    getView().setEnable(((Boolean) getModel().getValue("selectstatus")), "btn_login");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 获取回调标识
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the language prompt is handled here. Yes switches to the language now in the lang
        // field; any other result rewrites the field with the request's current language so the
        // combo and the active language agree again.
        if (HRStringUtils.equals("langCallBackId", callBackId)) {
            // 获取填写的字符
            if (MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
                //切换语言
                switchLanguage(getView(), "1", (String) getModel().getValue(
                        "lang"), "hbss_commonloginpc");
            } else {
                // 取消, 回显语言
                showCurrentLang();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 判断隐私声明是否被禁用
        String privacyDisabled = getPageCache().get("privacyDisable");
        // Any non-empty privacyDisable value in the page cache cancels every operation,
        // viewprivacy included, and returns before tempBizUserId is written.
        if (HRStringUtils.isNotEmpty(privacyDisabled)) {
            setLabelValue(getView(), "labelap_err", ResManager.loadKDString("隐私服务已被禁用，请联系管理员处理。",
                    "AbstractCommonLogin_3", "hrmp-hbss-formplugin",
                    new Object[]{}));
            args.setCancel(true);
            return;
        }
        // Only operations launched as a FormOperate are checked; any other source leaves the
        // arguments and the cached user id unchanged.
        if (args.getSource() instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) args.getSource();
            // 操作标识
            String operateKey = formOperate.getOperateKey();
            // 页面缓存信息
            IPageCache pageCache = getPageCache();
            // 获取缓存的登录配置
            DynamicObject loginConfigItem = DynamicObjectJsonSerializer.parseDynamicObjectJson(pageCache.get(
                    "loginConfigItem"), "hbss_loginconfig");
            // bizUserId starts as the id passed to the form and is replaced only when sending
            // codes or logging in, so viewprivacy and unknown keys cache the original id.
            String originalBizUserId = this.getView().getFormShowParameter().getCustomParam("bizUserId");
            // init called this with the rebuilt URL; here null is passed together with the same
            // page cache.
            Map<String, Object> params = getSafeUriParamsFromCache(null, pageCache);
            String loginType = (String) getModel().getValue("currentlogintype");
            String bizUserId = originalBizUserId;
            LOGGER.info("Got params: {} and loginType: {} from page cache.", params, loginType);
            String email = (String) getModel().getValue("email");
            String phone = (String) getModel().getValue("telephone");
            Boolean privacySelectStatus = (Boolean) getModel().getValue("selectstatus");
            // A parsed value of 0 is treated as "no privacy statement" by the viewprivacy check
            // below.
            long privacyId = HRLongValueParseService.getInstance().parseLong(pageCache.get(
                    "maxPrivacyStatementId"));
            // 预校验以下操作：1. 当前选中隐私声明；2. 手机号 or 邮箱校验
            switch (operateKey) {
                case "sendsms":
                    // The privacy tick is checked first, and the phone only if the tick passes.
                    // The user id is resolved only after both pass, and the operation is cancelled
                    // when either check or checkUserIdAndValue fails.
                    if (isValidPrivacySelectStatus(this.getView(), privacySelectStatus) && isValidPhone(this.getView(), phone)) {
                        bizUserId = getBizUserId("1", loginConfigItem, originalBizUserId, params, loginType, phone);
                        if (!checkUserIdAndValue(this.getView(), bizUserId, loginType, phone, null)) {
                            args.setCancel(true);
                        }
                        break;
                    }
                    args.setCancel(true);
                    break;
                // Same flow as sendsms, with the email address in place of the phone.
                case "sendemail":
                    if (isValidPrivacySelectStatus(this.getView(), privacySelectStatus) && isValidEmail(this.getView(), email)) {
                        bizUserId = getBizUserId("1", loginConfigItem, originalBizUserId, params, loginType, email);
                        if (!checkUserIdAndValue(this.getView(), bizUserId, loginType, email, null)) {
                            args.setCancel(true);
                        }
                        break;
                    }
                    args.setCancel(true);
                    break;
                case "viewprivacy":
                    if (privacyId == 0) {
                        this.getView().showTipNotification(ResManager.loadKDString("隐私声明为空。",
                                "AbstractCommonLogin_24", "hrmp-hbss-formplugin",
                                new Object[]{}));
                        args.setCancel(true);
                    }
                    break;
                // Each branch resolves the user id from the field of the chosen type (phone, email
                // or username), then hands validation to a helper that receives args and so can
                // cancel the login; any other type passes through unchecked.
                case "confirmlogin":
                    // loginType must not be null here, because a switch on a null String throws
                    // NullPointerException; the same holds for operateKey in the outer switch.
                    switch (loginType) {
                        case "1":
                            bizUserId = getBizUserId("1", loginConfigItem, originalBizUserId, params, loginType, phone);
                            validatePhoneBeforeDoOperation(this.getView(), pageCache, getModel(), args,
                                    phone, bizUserId, loginType, privacyId, "1");
                            break;
                        case "2":
                            bizUserId = getBizUserId("1", loginConfigItem, originalBizUserId, params, loginType, email);
                            validateEmailBeforeDoOperation(this.getView(), pageCache, getModel(), args,
                                    email, bizUserId, loginType, privacyId, "1");
                            break;
                        case "3": {
                            // 校验用户名、密码不能为空
                            String userName = (String) getModel().getValue("username");
                            String password = (String) getModel().getValue("passwordcode");
                            bizUserId = getBizUserId("1", loginConfigItem, originalBizUserId, params, loginType, userName);
                            validatePasswordBeforeDoOperation(this.getView(), pageCache, args, userName, password, bizUserId, loginType, "1");
                        }
                        break;
                        default:
                            break;
                    }
                    break;
                default:
                    LOGGER.info("Ignore operate key: {}.", operateKey);
                    break;
            }
            // Written after every FormOperate that got past the privacy-disabled check, whether
            // cancelled or not, so it holds the id from the latest attempt.
            getPageCache().put(CACHE_KEY_TEMP_BIZ_USER_ID, bizUserId);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Relies on beforeDoOperation having cached the id for this same operation; for
        // viewprivacy and unknown keys that is the id passed to the form.
        String bizUserId = getPageCache().get(CACHE_KEY_TEMP_BIZ_USER_ID);
        String loginType = (String) getModel().getValue("currentlogintype");
        // 操作事件
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "sendsms":
                // 手机回调
                String telephone = (String) getModel().getValue("telephone");
                sendMessage(this.getView(), bizUserId, loginType, telephone);
                break;
            case "sendemail":
                // 邮箱回调
                String email = (String) getModel().getValue("email");
                sendMessage(this.getView(), bizUserId, loginType, email);
                break;
            case "confirmlogin":
                // 确认登录回调
                // 登录类型-手机号/邮箱/用户名
                String value = "";
                String credential = "";
                // value/credential stay empty strings for any login type other than 1, 2 or 3.
                if (HRStringUtils.equals(EnumLoginType.PHONE.getType(), loginType)) {
                    value = (String) getModel().getValue("telephone");
                    credential = (String) getModel().getValue("telephonecode");
                } else if (HRStringUtils.equals(EnumLoginType.EMAIL.getType(), loginType)) {
                    value = (String) getModel().getValue("email");
                    credential = (String) getModel().getValue("emailcode");
                } else if (HRStringUtils.equals(EnumLoginType.ANONYMOUS.getType(), loginType)) {
                    value = (String) getModel().getValue("username");
                    credential = (String) getModel().getValue("passwordcode");
                }
                // The form id, configuration number, original user id and custom parameter are
                // read from the same show parameters init used; hrUserLogin receives both the
                // original and the resolved user id.
                String formId = this.getView().getFormShowParameter().getCustomParam("bizFormId");
                String loginConfigNumber = this.getView().getFormShowParameter().getCustomParam("loginConfigNumber");
                String originalBizUserId = this.getView().getFormShowParameter().getCustomParam("bizUserId");
                String bizCustomParam = this.getView().getFormShowParameter().getCustomParam("bizCustomParam");
                // 更新验证码状态
                updateMessageStatus(loginType, value, credential);
                hrUserLogin(this.getView(), formId, loginConfigNumber, originalBizUserId, bizUserId, bizCustomParam, loginType, value, credential);
                break;
            // A zero id was already cancelled in beforeDoOperation. The privacy page opens in a
            // new window, with hbss_commonloginpc as the form to return to.
            case "viewprivacy":
                // 查看隐私回调
                long privacyId = HRLongValueParseService.getInstance().parseLong(getPageCache().get(
                        "maxPrivacyStatementId"));
                String backFormId = "hbss_commonloginpc";
                String privacyFormId = "hbss_pcprivacy";
                // 跳转到对应的隐私页面
                viewPrivacy(this.getView(), privacyId, ShowType.NewWindow, backFormId, privacyFormId);
                break;
            default:
                LOGGER.info("Ignore operate key: {}.", operateKey);
                break;
        }
    }

    @Override
    public void customEvent(CustomEventArgs eventArgs) {
        // The privacy custom event does not pass through beforeDoOperation, so it checks for a
        // zero id itself; it also skips the privacy-disabled check that viewprivacy goes through.
        String eventKey = eventArgs.getKey();
        // 自定义按钮事件操作
        if (HRStringUtils.equals("privacy", eventKey)) {
            // current privacy id
            long privacyId = HRLongValueParseService.getInstance().parseLong(getPageCache().get(
                    "maxPrivacyStatementId"));
            if (privacyId == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("隐私声明为空。",
                        "AbstractCommonLogin_24", "hrmp-hbss-formplugin",
                        new Object[]{}));
                return;
            }
            String backFormId = "hbss_commonloginpc";
            String privacyFormId = "hbss_pcprivacy";
            viewPrivacy(this.getView(), privacyId, ShowType.NewWindow, backFormId, privacyFormId);
        }
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Object eventSource = eventObject.getSource();
        // Only container clicks are handled. Each known key sets currentlogintype, and the error
        // label is cleared for any container, known or not.
        if (eventSource instanceof Container) {
            String containerKey = ((Container) eventSource).getKey();
            LOGGER.info("Click with containerKey: {}.", containerKey);
            switch (containerKey) {
                case "telephonelogintype":
                    // 手机号登录
                    getModel().setValue("currentlogintype", EnumLoginType.PHONE.getType());
                    break;
                case "emaillogintype":
                    // 邮箱登录
                    getModel().setValue("currentlogintype", EnumLoginType.EMAIL.getType());
                    break;
                case "usernamelogintype":
                    // 用户名登录
                    getModel().setValue("currentlogintype", EnumLoginType.ANONYMOUS.getType());
                    break;
                default:
                    LOGGER.info("Ignore with key: {}.", containerKey);
                    break;
            }
            // 清空提示信息
            setLabelValue(getView(), "labelap_err", "");
        } else {
            LOGGER.info("Ignore with eventSource: {}.", eventSource);
        }
    }

    /**
     * 页面加载时，带过来参数初始化
     */
    private void init() {
        // 登录配置标识
        String loginConfigNumber = this.getView().getFormShowParameter().getCustomParam("loginConfigNumber");
        // HR 用户id
        String bizUserId = this.getView().getFormShowParameter().getCustomParam("bizUserId");
        // 第三方自定义参数
        String bizCustomParam = this.getView().getFormShowParameter().getCustomParam("bizCustomParam");
        // 原始 uri url
        String originalUrlParams = HrGuestUrlUtil.getMobileHtmlUrl(RequestContext.get().getAccountId(),
                loginConfigNumber, bizUserId, bizCustomParam)
                .replace(UrlService.getDomainContextUrl() + "/", "");
        // originalUrlParams is the guest URL built from the three parameters, with every
        // occurrence of the domain context URL plus "/" removed. A URL of the form context + "/" +
        // path therefore becomes just path.
        LOGGER.info("Got init params loginConfigNumber: {}, bizUserId: {}, bizCustomParam: {}, originalUrlParams: {}.",
                loginConfigNumber, bizUserId, bizCustomParam, originalUrlParams);

        // With no matching configuration, nothing is set up or cached and only the login button
        // state is refreshed.
        DynamicObject loginConfigItem = HrLoginCommonRepository.loadLoginConfigByNumber(loginConfigNumber);
        if (null != loginConfigItem) {
            // initLoginType runs before initLanguage because the language list is filtered by the
            // login types it returns; it also sets the default currentlogintype. The configuration
            // JSON cached below is what beforeDoOperation parses back as hbss_loginconfig.
            Map<String, Object> params = getSafeUriParamsFromCache(originalUrlParams, getPageCache());
            LOGGER.info("Got safe uri[{}] params: {}.", originalUrlParams, params);

            // 图片
            initPic(loginConfigItem);
            // 登录方式
            List<String> loginTypeList = initLoginType(loginConfigItem, params);
            // 隐私声明
            initPrivacy(loginConfigItem, bizUserId, params, getPageCache(), this.getView(), getModel());
            // 语种
            initLanguage(loginTypeList);
            // 缓存业务应用id
            getPageCache().put("bizAppId", loginConfigItem.getString("redirectappformid.bizappid.id"));
            // 缓存登录配置方案
            getPageCache().put("loginConfigItem", DynamicObjectJsonSerializer.convertDynamicObjectToJson(
                    loginConfigItem));
        } else {
            LOGGER.info("Can not get login config data with number: {}.", loginConfigNumber);
        }
        // 初始化登录按钮状态
        refreshLoginButtonEnable(getModel(), this.getView());
    }

    /**
     * 在init中初始化图片数据
     * 自定义图片拼接图片服务地址
     */
    private void initPic(DynamicObject loginConfigItem) {
        // Base URL for uploaded images: the domain context URL followed by
        // /attachment/downloadImage.
        String imageServerUrl = new StringBuilder().append(UrlService.getDomainContextUrl()).append("/").append(
                "attachment").append("/").append("downloadImage").toString();
        // banner图 group 99 自定义，其他为系统预设
        String bannerGroup = loginConfigItem.getString("bannergroupapp");
        String appBannerPic = loginConfigItem.getString("appbannerpic");
        String bannerPic;
        // Group "99" means a custom picture. Paths starting with /images or /kingdee are used as
        // they are; other paths get the image base URL prefixed, with a "/" added when missing, so
        // "a/b.png" and "/a/b.png" both become base + "/a/b.png". A null appbannerpic in this
        // group throws NullPointerException.
        if (HRStringUtils.equals("99", bannerGroup)) {
            if (appBannerPic.startsWith("/images") || appBannerPic.startsWith("/kingdee")) {
                bannerPic = appBannerPic;
            } else if (appBannerPic.startsWith("/")) {
                bannerPic = imageServerUrl + appBannerPic;
            } else {
                bannerPic = imageServerUrl + "/" + appBannerPic;
            }
        } else {
            // Preset banners have an optional second picture, used when the request language tag
            // does not start with "zh-": "en-US" takes sysappbannerpicl, while "zh-CN" keeps
            // sysappbannerpic.
            bannerPic = loginConfigItem.getString("sysappbannerpic");
            String nonZHImage = loginConfigItem.getString("sysappbannerpicl");
            if (HRStringUtils.isNotEmpty(nonZHImage)) {
                if (!RequestContext.get().getLang().getLangTag().startsWith("zh-")) {
                    bannerPic = nonZHImage;
                }
            }
        }
        ((Image)this.getControl("bannerpic")).setUrl(bannerPic);

        // 背景图片 group 99 自定义，其他为系统预设
        String backgroundGroup = loginConfigItem.getString("backgroundgroupapp");
        String appBackgroundPic = loginConfigItem.getString("appbackgroundpic");
        String backgroundPic;
        // Same custom-path rules as the banner, but preset backgrounds have no language variant.
        if (HRStringUtils.equals("99", backgroundGroup)) {
            if (appBackgroundPic.startsWith("/images") || appBackgroundPic.startsWith("/kingdee")) {
                backgroundPic = appBackgroundPic;
            } else if (appBackgroundPic.startsWith("/")) {
                backgroundPic = imageServerUrl + appBackgroundPic;
            } else {
                backgroundPic = imageServerUrl + "/" + appBackgroundPic;
            }
        } else {
            backgroundPic = loginConfigItem.getString("sysappbackgroundpic");
        }
        // The background is applied to the flexpanelap1 container rather than to an image control.
        Container flexpanelap1 = this.getView().getControl("flexpanelap1");
        flexpanelap1.setBackgroundImg(backgroundPic);
    }

    /**
     * 初始化筛选语种
     */
    private void initLanguage(List<String> loginTypeList) {
        // The language combo is rebuilt from the offered login types and the businessFormId held
        // in the page cache; showCurrentLang then sets the displayed value to the request
        // language.
        String loginType = (String) getModel().getValue("currentlogintype");
        // 第三方应用形态
        String formId = getPageCache().get("businessFormId");
        // 筛选语种(登录方式/第三方应用形态)
        List<ComboItem> comboItemList = buildDefaultLangComboList(loginTypeList, formId);
        ComboEdit lang = this.getControl("lang");
        lang.setComboItems(comboItemList);

        Set<String> sysLangNumberSet = comboItemList.stream().map(ComboItem::getValue).collect(Collectors.toSet());
        String currentLangNumber = RequestContext.get().getLang().name();
        LOGGER.info("Init language with currentLangNumber: {}, sysLangNumberSet: {}, loginType: {}.",
                currentLangNumber, sysLangNumberSet, loginType);
        // 显示默认语言
        showCurrentLang();
    }

    /**
     * 初始化登录方式
     */
    private List<String> initLoginType(DynamicObject loginConfigItem, Map<String, Object> params) {
        // 登录方式集合
        List<ComboItem> comboItems = buildLoginTypeComboItems(loginConfigItem, params);
        // 登录方式combo
        ComboEdit loginTypeComboEdit = this.getControl("currentlogintype");
        // comboItems must not be empty, since its first item becomes the default type and get(0)
        // on an empty list throws IndexOutOfBoundsException. Entry containers for types not
        // offered are hidden, and with a single type the otherlogintype switcher is hidden too.
        loginTypeComboEdit.setComboItems(comboItems);
        // 设置默认值
        getModel().setValue("currentlogintype", comboItems.get(0).getValue());
        // 隐藏未启用的登录方式
        Set<String> loginTypes = comboItems.stream().map(ComboItem::getValue).collect(Collectors.toSet());
        if (!loginTypes.contains(EnumLoginType.PHONE.getType())) {
            getView().setVisible(Boolean.FALSE, "telephonelogintype");
        }
        if (!loginTypes.contains(EnumLoginType.EMAIL.getType())) {
            getView().setVisible(Boolean.FALSE, "emaillogintype");
        }
        if (!loginTypes.contains(EnumLoginType.ANONYMOUS.getType())) {
            getView().setVisible(Boolean.FALSE, "usernamelogintype");
        }

        if (1 == comboItems.size()) {
            getView().setVisible(Boolean.FALSE, "otherlogintype");
        }
        return transComboItemListToValueList(comboItems);
    }

    /**
     * 切换后显示当前语言
     */
    private void showCurrentLang() {
        // 开启初始化
        getModel().beginInit();
        // 默认值
        String currentLangNumber = RequestContext.get().getLang().name();
        // 赋值
        getModel().setValue("lang", currentLangNumber);
        // The value is set between beginInit and endInit as an initialization write; updateView
        // then refreshes the lang control on the client.
        this.getView().updateView("lang");
        // 关闭
        getModel().endInit();
    }
}
