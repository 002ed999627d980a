/*
 * Drives the edit form of a QR-code login configuration and keeps its PC and mobile preview
 * controls in step with the record. afterBindData writes placeholder texts, forces the picture
 * radio groups to the custom choice on records that are not system preset, chooses the QR panels
 * from the comma-separated LOGIN_TYPE codes, and turns each stored logo and background path into a
 * display URL. propertyChanged redoes that work for the one field that changed. setFlexShowByType,
 * setAppFlexShowByType and setVisibleByType share the page-cache keys "currentType" and
 * "app_currentType". beforeDoOperation checks a save and may ask for confirmation, and
 * confirmCallBack then reruns the save with AFTER_CONFIRM set.
 */
package kd.hr.hbss.formplugin.web.login;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 *  扫码登录基础配置
 */
public class LoginConfigEdit extends HRDataBaseEdit implements UploadListener , BeforeF7SelectListener {

    /**
     * Radio value for the custom choice. Wherever a logo or background group equals it, the
     * matching custom picture field decides the preview. Any other value selects the system preset
     * picture.
     */
    private static final String RADIO_CUSTOM = "99";
    // iphone二维码标识
    private static final String FLEX_IPHONE = "iphoneflex";
    // 邮箱二维码标识
    private static final String FLEX_EMAIL = "emailflex";
    // 账号密码二维码标识
    private static final String FLEX_ANO = "anoflex";
    // iphone二维码标识 移动端
    private static final String FLEX_IPHONE_APP = "iphoneappflex";
    // 邮箱二维码标识 移动端
    private static final String FLEX_EMAIL_APP = "emailappflex";
    // 账号密码二维码标识 移动端
    private static final String FLEX_ANO_APP = "anoappflex";
    // 移动端背景容器
    private static final String FLEX_APP_IPHONE = "appihoneflex";
    // iphone二维码图片
    private static final String IMAGE_IPHONE = "iphoneimageap";
    // 邮箱二维码图片
    private static final String IMAGE_EMAIL = "emailimageap";
    // 账号密码二维码图片
    private static final String IMAGE_ANO = "anoimageap";

    // 移动端 iphone二维码图片
    private static final String APP_IMAGE_IPHONE = "iphoneappimageap";
    // 移动端 邮箱二维码图片
    private static final String APP_IMAGE_EMAIL = "emailappimageap";
    // 移动端账号密码二维码图片
    private static final String APP_IMAGE_ANO = "anoappimageap";

    /**
     * Login-type codes as they appear in the comma-separated LOGIN_TYPE value. The panel methods
     * treat any code that is neither TYPE_IPHONE nor TYPE_EMAIL like TYPE_ANO.
     */
    private static final String TYPE_IPHONE = "1";

    private static final String TYPE_EMAIL = "2";

    /**
     * This is the only code whose panel hides the privacy-statement rows FLEX_READ and
     * FLEX_READ_APP.
     */
    private static final String TYPE_ANO = "3";

    /**
     * Key of the PC background preview image. afterBindData and propertyChanged set its URL from
     * either the preset or the custom background.
     */
    private static final String IMAGE_BACKGROUND = "imageapbackground";

    /**
     * PC logo preview image. It starts as PICTURE_NULL on each bind and is then replaced by the
     * resolved preset or custom logo.
     */
    private static final String IMAGE_LOGO = "imageaplogo";

    /**
     * Mobile logo preview image. Unlike the PC image, a preset path is set on it unchanged,
     * without the download prefix.
     */
    private static final String IMAGE_LOGO_APP = "imageaplogoapp";


    /**
     * Field holding the enabled login-type codes as one comma-separated string, e.g. "1,3". An
     * empty value hides the whole "tabap" tab.
     */
    private static final String LOGIN_TYPE = "logintype";
    /**
     * Base-data field of the privacy statement. It is required on save when LOGIN_TYPE contains
     * TYPE_IPHONE or TYPE_EMAIL.
     */
    private static final String PRIVACY_STMT = "privacystmt";
    /**
     * Privacy-statement rows on the PC and mobile previews. setPrivacyStmt fills the text of their
     * labels, READ_MB and READ_MB_APP.
     */
    private static final String FLEX_READ = "flexpanelapread";
    private static final String FLEX_READ_APP = "flexpanelapreadapp";
    private static final String READ_MB = "readmb";
    private static final String READ_MB_APP = "readmbapp";
    /**
     * Text sequences that beforeDoOperation rejects in the number field. In Java source "\\n" is
     * the two characters backslash and n, so these match escapes written out as text, not real
     * line breaks.
     */
    private static final String[] CRLF_ARRAYS = {"\\n", "/n", "\\r", "/r"};


    /**
     * Prefix put before a stored attachment path so the preview fetches the file through the
     * download endpoint. For example, "abc/logo.png" becomes
     * "/attachment/downloadImage/abc/logo.png".
     */
    public static final String ATTACHMENT_DOWNLOAD_IMAGE = "/attachment/downloadImage";

    //扫码背景配置
    public static final String BACKGROUND_GROUP_PC = "backgroundgroupapp";
    //扫码logo配置
    public static final String BANNER_GROUP_PC = "bannergroupapp";
    //移动端登录缩略图配置
    public static final String BANNER_GROUP_APP = "bannergroup";
    //移动端背景配置
    public static final String BACKGROUND_GROUP_APP = "backgroundgroup";

    //扫码logo 预览图片组件
    public static final String PICTURE_FIELD_0_5 = "picturefield0_5";
    //移动端logo附件存储编码
    public static final String BANNER_PIC = "bannerpic";
    // 系统预置logo
    public static final String SYS_BANNER_PIC = "sysbannerpic";
    // 系统预置非中文logo
    public static final String SYS_BANNER_PIC_L = "sysbannerpicl";

    //移动端背景图片组件编码
    public static final String BACKGROUND_PIC = "backgroundpic";
    // 系统预置移动端背景图片
    public static final String SYS_BACKGROUND_PIC = "sysbackgroundpic";


    //pc端logo附件存储编码
    public static final String BANNER_PIC_PC = "appbannerpic";
    // 系统预置logo
    public static final String SYS_BANNER_PIC_PC = "sysappbannerpic";
    // 系统预置非中文logo
    public static final String SYS_BANNER_PIC_PC_L = "sysappbannerpicl";

    //pc端背景图片组件编码
    public static final String BACKGROUND_PIC_PC = "appbackgroundpic";
    // 系统预置pc端背景图片
    public static final String SYS_BACKGROUND_PIC_PC = "sysappbackgroundpic";
    //预览图片展示容器
    public static final String IMAGE_AP_0_1 = "imageap0_1";

    /**
     * Placeholder image that the logo and background previews show in afterBindData until a preset
     * or custom picture replaces it.
     */
    public static final String PICTURE_NULL = "/images/pc/other/pic_wt_190_190.png";

    /**
     * Containers holding the login-type switch on the PC and mobile previews. setVisibleByType
     * shows them only when two or three login types are enabled and hides them for exactly one.
     */
    public static final String FLEX_LOGIN_TYPE = "flexpanelapp";
    public static final String FLEX_LOGIN_TYPE_APP = "flexpanelaplogintype";

    /**
     * Redirect form fields. Both get the cloud filter in beforeF7Select, and on save each one
     * decides one side's redirect flag in the completeness check.
     */
    public static final String REDIRECT_FORM = "redirectform";
    public static final String REDIRECT_APP_FORM = "redirectappformid";

    /**
     * Callback id of the "continue saving?" confirmation. confirmCallBack reacts only to this id.
     */
    private static final String CONFIRM_SAVE_CUST_VAR = "confirmSaveCustVar";
    /**
     * Operation variable that confirmCallBack sets on the rerun save. Its presence makes
     * beforeDoOperation skip both one-sided confirmations, so the same question is not asked
     * twice.
     */
    private static final String AFTER_CONFIRM = "afterconfirm";

    /**
     * Builds the whole preview after data is bound, and the order of steps matters. The groups are
     * forced to custom before they are read, the login-type panels are chosen before the pictures,
     * and setDataChanged(false) comes last so the values written here do not count as user edits.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Placeholder texts are model values, so they are written again on every bind.
        setDefValue();
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        boolean isSysPreset = dynamicObject.getBoolean("issyspreset");
        // Preset records show the four panels "flexpanelap12", "flexpanelap1", "flexpanelap13" and
        // "flexpanelap121". Other records hide them and can only use custom pictures, so all four
        // groups are set to RADIO_CUSTOM here, before bannerGroupPc and the other group values are
        // read below.
        if (isSysPreset) {
            this.getView().setVisible(Boolean.TRUE, "flexpanelap12","flexpanelap1","flexpanelap13","flexpanelap121");
        }else{
            this.getView().setVisible(Boolean.FALSE, "flexpanelap12","flexpanelap1","flexpanelap13","flexpanelap121");
            this.getModel().setValue(BANNER_GROUP_PC,RADIO_CUSTOM);
            this.getModel().setValue(BANNER_GROUP_APP,RADIO_CUSTOM);

            this.getModel().setValue(BACKGROUND_GROUP_PC,RADIO_CUSTOM);
            this.getModel().setValue(BACKGROUND_GROUP_APP,RADIO_CUSTOM);
        }
        // setVisibleByType shows or hides the tab and the thumbnails and stores the chosen panel
        // types in the page cache.
        String loginType = (String) this.getModel().getValue(LOGIN_TYPE);
        setVisibleByType(loginType);

        //对登录方式控制二维码展示
        if (HRStringUtils.isNotEmpty(loginType)) {
            // Empty pieces from doubled or trailing commas are dropped, so ",2," yields the single
            // code "2".
            String[] split = loginType.split(",");
            List<String> list = Lists.newArrayListWithExpectedSize(split.length);
            for (String s : split) {
                if (HRStringUtils.isNotEmpty(s)) {
                    list.add(s);
                }
            }
            if (list.size() > 0) {
                // The first non-empty code picks the starting panel: "3,1" gives TYPE_ANO and "2"
                // gives TYPE_EMAIL. A first code other than 2 or 3 keeps the TYPE_IPHONE default.
                String type = TYPE_IPHONE;
                if (HRStringUtils.equals(list.get(0), TYPE_IPHONE)) {
                    type = TYPE_IPHONE;
                } else if (HRStringUtils.equals(list.get(0), TYPE_EMAIL)) {
                    type = TYPE_EMAIL;
                } else if (HRStringUtils.equals(list.get(0), TYPE_ANO)) {
                    type = TYPE_ANO;
                }
                setFlexShowByType(type);
                setAppFlexShowByType(type);
            }
        }

        // The PC logo preview starts as PICTURE_NULL. It stays the placeholder when the group is
        // custom and no custom logo is stored, and when the group is preset and no preset path
        // exists.
        String emptyPicturePath = PICTURE_NULL;
        Image logoImagePc = this.getControl(IMAGE_LOGO);
        logoImagePc.setUrl(emptyPicturePath);
        String bannerGroupPc = (String) this.getModel().getValue(BANNER_GROUP_PC);
        //扫码logo 系统预置
        String syBannerPicPC = dynamicObject.getString(SYS_BANNER_PIC_PC);
        String syBannerPicPCL = dynamicObject.getString(SYS_BANNER_PIC_PC_L);
        // Outside "zh_CN" and "zh_TW", the non-Chinese preset logo replaces the default one, but
        // only when it is non-empty; otherwise the default preset is kept.
        if (!HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_CN") && !HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_TW") && HRStringUtils.isNotEmpty(syBannerPicPCL)) {
            syBannerPicPC = syBannerPicPCL;
        }
        if (HRStringUtils.isNotEmpty(syBannerPicPC)) {
            // IMAGE_AP_0_1 shows the raw preset path whatever the group is. Only the main logo
            // preview goes through the URL resolution below.
            Image image01 = this.getControl(IMAGE_AP_0_1);
            image01.setUrl(syBannerPicPC);

            if (!HRStringUtils.equals(bannerGroupPc, RADIO_CUSTOM)) {
                // This resolution is used throughout. The domain context URL is stripped
                // (replaceAll treats it as a regular expression). A path that then starts with
                // "/images" or the second static prefix is used unchanged; anything else gets
                // ATTACHMENT_DOWNLOAD_IMAGE in front, with a "/" added when missing. For example,
                // "x/a.png" becomes "/attachment/downloadImage/x/a.png".
                String cp = syBannerPicPC.replaceAll(UrlService.getDomainContextUrl(), "");
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    logoImagePc.setUrl(syBannerPicPC);
                } else {
                    if (syBannerPicPC.startsWith("/")) {
                        logoImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + syBannerPicPC);
                    } else {
                        logoImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + syBannerPicPC);
                    }
                }
            }
        }
        //扫码logo 自定义
        String bannerPicPc = dynamicObject.getString(BANNER_PIC_PC);
        // The stored custom logo is copied into PICTURE_FIELD_0_5, the field the user edits and
        // that the save step reads back. Static paths get the domain context URL put in front so
        // the field holds a full address. Attachment paths are copied as stored.
        if (HRStringUtils.isNotEmpty(bannerPicPc)) {
            String cp = bannerPicPc.replaceAll(UrlService.getDomainContextUrl(), "");
            if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                this.getModel().setValue(PICTURE_FIELD_0_5, UrlService.getDomainContextUrl() + bannerPicPc);
            } else {
                this.getModel().setValue(PICTURE_FIELD_0_5, bannerPicPc);
            }

            // The custom logo overrides the preview set above only when the group is custom.
            if (HRStringUtils.equals(bannerGroupPc, RADIO_CUSTOM)) {
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    logoImagePc.setUrl(bannerPicPc);
                } else {
                    if (bannerPicPc.startsWith("/")) {
                        logoImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + bannerPicPc);
                    } else {
                        logoImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + bannerPicPc);
                    }
                }
            }
        }
        //移动端登录缩略图
        String bannerGroupApp = (String) this.getModel().getValue(BANNER_GROUP_APP);
        // The mobile logo follows the PC pattern, except that preset paths are set on the images
        // as they are, without the attachment prefix.
        String syBannerPic = dynamicObject.getString(SYS_BANNER_PIC);
        Image logoImageApp = this.getControl(IMAGE_LOGO_APP);
        logoImageApp.setUrl(emptyPicturePath);


        String bannerPicApp = dynamicObject.getString(BANNER_PIC);
        // "imageapapp0_1" is the mobile counterpart of IMAGE_AP_0_1 and shows the preset logo.
        Image presetLogoImageApp = this.getControl("imageapapp0_1");
        String syBannerPicL = dynamicObject.getString(SYS_BANNER_PIC_L);
        if (!HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_CN") && !HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_TW") && HRStringUtils.isNotEmpty(syBannerPicL)) {
            syBannerPic = syBannerPicL;
        }
        // The preset image shows the preset whenever one exists. logoImageApp takes it only when
        // the group is not custom.
        if (HRStringUtils.isNotEmpty(syBannerPic)) {
            presetLogoImageApp.setUrl(syBannerPic);
            if (!HRStringUtils.equals(bannerGroupApp, RADIO_CUSTOM)) {
                logoImageApp.setUrl(syBannerPic);
            }
        }
        // The stored custom mobile logo goes into PICTURE_FIELD_0_5 + "1", that is
        // "picturefield0_51", which propertyChanged and beforeDoOperation read for the mobile
        // logo.
        if (HRStringUtils.isNotEmpty(bannerPicApp)) {
            String cp = bannerPicApp.replaceAll(UrlService.getDomainContextUrl(), "");
            if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                this.getModel().setValue(PICTURE_FIELD_0_5 + "1", UrlService.getDomainContextUrl() +bannerPicApp);
            } else {
                this.getModel().setValue(PICTURE_FIELD_0_5 + "1", bannerPicApp);
            }
            if (HRStringUtils.equals(bannerGroupApp, RADIO_CUSTOM)) {
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    logoImageApp.setUrl(bannerPicApp);
                } else {
                    if (bannerPicApp.startsWith("/")) {
                        logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + bannerPicApp);
                    } else {
                        logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + bannerPicApp);
                    }
                }
            }
        }

        //扫码背景
        Image backGroundImagePc = this.getControl(IMAGE_BACKGROUND);
        // The PC background uses the same steps as the PC logo. "imageap1_1" shows the raw preset
        // and "picturefield1_5" holds the custom path.
        backGroundImagePc.setUrl(emptyPicturePath);
        String backGroundGroup = (String) this.getModel().getValue(BACKGROUND_GROUP_PC);
        String syBackgroundPicPc = dynamicObject.getString(SYS_BACKGROUND_PIC_PC);
        if (HRStringUtils.isNotEmpty(syBackgroundPicPc)) {
            Image imageAp1_1 = this.getControl("imageap1_1");
            imageAp1_1.setUrl(syBackgroundPicPc);

            if (!HRStringUtils.equals(backGroundGroup, RADIO_CUSTOM)) {
                String cp = syBackgroundPicPc.replaceAll(UrlService.getDomainContextUrl(), "");
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    backGroundImagePc.setUrl(syBackgroundPicPc);
                } else {

                    if (syBackgroundPicPc.startsWith("/")) {
                        backGroundImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + syBackgroundPicPc);
                    } else {
                        backGroundImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + syBackgroundPicPc);
                    }
                }
            }
        }
        String backgroundPicPc = dynamicObject.getString(BACKGROUND_PIC_PC);

        // The custom PC background is copied into "picturefield1_5" and shown on the preview only
        // when BACKGROUND_GROUP_PC is custom.
        if (HRStringUtils.isNotEmpty(backgroundPicPc)) {
            String cp = backgroundPicPc.replaceAll(UrlService.getDomainContextUrl(), "");
            if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                this.getModel().setValue("picturefield1_5", UrlService.getDomainContextUrl() +backgroundPicPc);
            } else {
                this.getModel().setValue("picturefield1_5", backgroundPicPc);
            }
            if (HRStringUtils.equals(backGroundGroup, RADIO_CUSTOM)) {
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    backGroundImagePc.setUrl(backgroundPicPc);
                } else {
                    if (backgroundPicPc.startsWith("/")) {
                        backGroundImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + backgroundPicPc);
                    } else {
                        backGroundImagePc.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + backgroundPicPc);
                    }
                }
            }
        }
        // 移动端背景
        String backGroundGroupApp = (String) this.getModel().getValue(BACKGROUND_GROUP_APP);
        // The mobile background is drawn as the background of the FLEX_APP_IPHONE container, not
        // as an image, and "imageapapp1_1" shows the preset. Only that image gets the placeholder.
        // The container keeps whatever background it had when there is no preset and no custom
        // picture.
        String syBackgroundPic = dynamicObject.getString(SYS_BACKGROUND_PIC);
        Container appBackgroundFlex = this.getControl(FLEX_APP_IPHONE);
        Image bgImageApp = this.getControl("imageapapp1_1");
        bgImageApp.setUrl(emptyPicturePath);
        if (HRStringUtils.isNotEmpty(syBackgroundPic)) {
            bgImageApp.setUrl(syBackgroundPic);
            if (!HRStringUtils.equals(backGroundGroupApp, RADIO_CUSTOM)) {
                // A preset mobile background is applied without the attachment prefix, as with the
                // mobile logo.
                appBackgroundFlex.setBackgroundImg(syBackgroundPic);
            }
        }
        String appBackgroundPic = dynamicObject.getString(BACKGROUND_PIC);
        // The custom mobile background goes into "picturefield1_51". It becomes the container
        // background only under a custom group, and attachment paths get ATTACHMENT_DOWNLOAD_IMAGE
        // in front.
        if (HRStringUtils.isNotEmpty(appBackgroundPic)) {
            String cp = appBackgroundPic.replaceAll(UrlService.getDomainContextUrl(), "");
            if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                this.getModel().setValue("picturefield1_51", UrlService.getDomainContextUrl() +appBackgroundPic);
            } else {
                this.getModel().setValue("picturefield1_51", appBackgroundPic);
            }
            if (HRStringUtils.equals(backGroundGroupApp, RADIO_CUSTOM)) {
                if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                    appBackgroundFlex.setBackgroundImg(appBackgroundPic);
                } else {
                    if (appBackgroundPic.startsWith("/")) {
                        appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + appBackgroundPic);
                    } else {
                        appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + "/" + appBackgroundPic);
                    }
                }
            }
        }

        // The privacy row's text and visibility depend on the login types, so this step runs after
        // they are read.
        setPrivacyStmt(loginType);
        // Clears the change flag raised by the setValue calls above, so opening the form does not
        // count as an edit.
        this.getModel().setDataChanged(false);

    }

    /**
     * Writes localized prompt strings from the resource bundle into twelve model fields, in two
     * groups of six that reuse the same resource keys pairwise. Because these are model writes,
     * afterBindData resets the change flag afterwards.
     */
    private void setDefValue() {
        this.getModel().setValue("phonemb",ResManager.loadKDString("请输入手机号码","LoginConfigEdit_6","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb",ResManager.loadKDString("请输入验证码","LoginConfigEdit_7","hrmp-hbss-formplugin"));
        this.getModel().setValue("emailfield",ResManager.loadKDString("请输入邮箱","LoginConfigEdit_8","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb2",ResManager.loadKDString("请输入验证码","LoginConfigEdit_7","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb3",ResManager.loadKDString("请输入账号","LoginConfigEdit_9","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb31",ResManager.loadKDString("请输入密码","LoginConfigEdit_10","hrmp-hbss-formplugin"));

        this.getModel().setValue("phonemb1",ResManager.loadKDString("请输入手机号码","LoginConfigEdit_6","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb1",ResManager.loadKDString("请输入验证码","LoginConfigEdit_7","hrmp-hbss-formplugin"));
        this.getModel().setValue("emailfield1",ResManager.loadKDString("请输入邮箱","LoginConfigEdit_8","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb21",ResManager.loadKDString("请输入验证码","LoginConfigEdit_7","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb32",ResManager.loadKDString("请输入账号","LoginConfigEdit_9","hrmp-hbss-formplugin"));
        this.getModel().setValue("codemb311",ResManager.loadKDString("请输入密码","LoginConfigEdit_10","hrmp-hbss-formplugin"));
    }

    /**
     * 设置隐私声明控件状态
     */
    private void setPrivacyStmt(String loginType) {
        // The row is shown only when the codes include TYPE_IPHONE or TYPE_EMAIL, tested as
        // substrings of the whole LOGIN_TYPE string; otherwise both rows are hidden and the labels
        // are left alone.
        if (HRStringUtils.isNotEmpty(loginType) && (loginType.contains(TYPE_IPHONE) || loginType.contains(TYPE_EMAIL))) {
            this.getView().setVisible(Boolean.TRUE, FLEX_READ, FLEX_READ_APP);
            DynamicObject privacyStmt = (DynamicObject) this.getModel().getValue(PRIVACY_STMT);
            Label readLabel = this.getControl(READ_MB);
            Label readLabelApp = this.getControl(READ_MB_APP);

            if (privacyStmt != null) {
                // Looks up "privacystatement" records for the same form in the current language,
                // sorted by version in descending order, so dynamicObjects[0] is the highest
                // version.
                String formId = privacyStmt.getString("form.id");
                HRBaseServiceHelper helper = new HRBaseServiceHelper("privacystatement");
                DynamicObject[] dynamicObjects = helper.query("number,name,version", new QFilter[]{
                        new QFilter("form","=",formId),
                        new QFilter("locale.number", "=", RequestContext.get().getLang().name())
                }, "version desc");
                // With a match, its name goes into both labels. With none, the selected
                // statement's own name is used.
                if (dynamicObjects.length > 0) {
                    readLabel.setText(String.format(ResManager.loadKDString("我已阅读并同意《%s》","LoginConfigEdit_4","hrmp-hbss-formplugin"), dynamicObjects[0].getString("name")));
                    readLabelApp.setText(String.format(ResManager.loadKDString("我已阅读并同意《%s》","LoginConfigEdit_4","hrmp-hbss-formplugin"), dynamicObjects[0].getString("name")));
                } else {
                    readLabel.setText(String.format(ResManager.loadKDString("我已阅读并同意《%s》","LoginConfigEdit_4","hrmp-hbss-formplugin"), privacyStmt.getString("name")));
                    readLabelApp.setText(String.format(ResManager.loadKDString("我已阅读并同意《%s》","LoginConfigEdit_4","hrmp-hbss-formplugin"), privacyStmt.getString("name")));
                }
            } else {
                // With no statement selected, both labels show the sentence without a title.
                readLabel.setText(ResManager.loadKDString("我已阅读并同意","LoginConfigEdit_5","hrmp-hbss-formplugin"));
                readLabelApp.setText(ResManager.loadKDString("我已阅读并同意","LoginConfigEdit_5","hrmp-hbss-formplugin"));
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, FLEX_READ, FLEX_READ_APP);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The six thumbnail images get click listeners so click can switch panels.
        this.addClickListeners(IMAGE_ANO, IMAGE_EMAIL, IMAGE_IPHONE, APP_IMAGE_ANO, APP_IMAGE_EMAIL, APP_IMAGE_IPHONE);
        BasedataEdit redirectEdit = this.getView().getControl(REDIRECT_FORM);
        // This plugin is registered as the F7 listener of both redirect fields so beforeF7Select
        // can filter their selection lists.
        redirectEdit.addBeforeF7SelectListener(this);
        BasedataEdit redirectAppEdit = this.getView().getControl(REDIRECT_APP_FORM);
        redirectAppEdit.addBeforeF7SelectListener(this);
    }

    /**
     * Thumbnail clicks only switch the visible panel and record it in the page cache; model data
     * is untouched. PC thumbnails drive setFlexShowByType and mobile ones drive
     * setAppFlexShowByType, so the two previews switch independently.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Keys that match no thumbnail, such as other clickable controls, fall to default and do
        // nothing.
        switch (key) {
            //pc区二维码
            case IMAGE_ANO:
                setFlexShowByType(TYPE_ANO);
                break;
            case IMAGE_EMAIL:
                setFlexShowByType(TYPE_EMAIL);
                break;
            case IMAGE_IPHONE:
                setFlexShowByType(TYPE_IPHONE);
                break;
            //移动区二维码
            case APP_IMAGE_ANO:
                setAppFlexShowByType(TYPE_ANO);
                break;
            case APP_IMAGE_EMAIL:
                setAppFlexShowByType(TYPE_EMAIL);
                break;
            case APP_IMAGE_IPHONE:
                setAppFlexShowByType(TYPE_IPHONE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the PC panel for type, stores type under "currentType", hides the thumbnail of the
     * shown type and shows the thumbnails of the other types listed in LOGIN_TYPE. It does not
     * hide the thumbnails of types missing from LOGIN_TYPE; setVisibleByType does that. Any type
     * value other than TYPE_IPHONE or TYPE_EMAIL takes the account-and-password branch.
     */
    private void setFlexShowByType(String type) {
        // setVisibleByType reads this cache entry to decide which PC thumbnail stays hidden.
        this.getView().getPageCache().put("currentType", type);
        String loginType = (String) this.getModel().getValue(LOGIN_TYPE);
        if (HRStringUtils.equals(type, TYPE_IPHONE)) {
            this.getView().setVisible(Boolean.TRUE, FLEX_IPHONE);
            this.getView().setVisible(Boolean.FALSE, FLEX_ANO, FLEX_EMAIL);
            // The privacy row is shown for the phone and email panels and hidden in the
            // account-and-password branch below.
            this.getView().setVisible(Boolean.TRUE, FLEX_READ);

            // The active type's own thumbnail is hidden, because clicking it would not change
            // anything.
            this.getView().setVisible(Boolean.FALSE, IMAGE_IPHONE);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_EMAIL)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_EMAIL);

            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_ANO)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_ANO);
            }
        } else if (HRStringUtils.equals(type, TYPE_EMAIL)) {
            this.getView().setVisible(Boolean.TRUE, FLEX_EMAIL);
            this.getView().setVisible(Boolean.FALSE, FLEX_IPHONE, FLEX_ANO);
            this.getView().setVisible(Boolean.TRUE, FLEX_READ);

            this.getView().setVisible(Boolean.FALSE, IMAGE_EMAIL);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_IPHONE)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_IPHONE);
            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_ANO)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_ANO);
            }
        } else {
            this.getView().setVisible(Boolean.TRUE, FLEX_ANO);
            this.getView().setVisible(Boolean.FALSE, FLEX_IPHONE, FLEX_EMAIL);
            this.getView().setVisible(Boolean.FALSE, IMAGE_ANO);

            this.getView().setVisible(Boolean.FALSE, FLEX_READ);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_IPHONE)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_IPHONE);
            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_EMAIL)) {
                this.getView().setVisible(Boolean.TRUE, IMAGE_EMAIL);
            }
        }
    }

    /**
     * Mobile counterpart of setFlexShowByType. It stores the type under "app_currentType" and
     * toggles the mobile panels, the mobile thumbnails and FLEX_READ_APP in the same way.
     */
    private void setAppFlexShowByType(String type) {
        this.getView().getPageCache().put("app_currentType", type);
        String loginType = (String) this.getModel().getValue(LOGIN_TYPE);
        if (HRStringUtils.equals(type, TYPE_IPHONE)) {
            this.getView().setVisible(Boolean.TRUE, FLEX_IPHONE_APP);
            this.getView().setVisible(Boolean.FALSE, FLEX_ANO_APP, FLEX_EMAIL_APP);
            this.getView().setVisible(Boolean.TRUE, FLEX_READ_APP);

            this.getView().setVisible(Boolean.FALSE, APP_IMAGE_IPHONE);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_EMAIL)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_EMAIL);
            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_ANO)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_ANO);
            }
        } else if (HRStringUtils.equals(type, TYPE_EMAIL)) {
            this.getView().setVisible(Boolean.TRUE, FLEX_EMAIL_APP);
            this.getView().setVisible(Boolean.FALSE, FLEX_IPHONE_APP, FLEX_ANO_APP);
            this.getView().setVisible(Boolean.TRUE, FLEX_READ_APP);

            this.getView().setVisible(Boolean.FALSE, APP_IMAGE_EMAIL);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_IPHONE)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_IPHONE);
            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_ANO)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_ANO);
            }
        } else {
            this.getView().setVisible(Boolean.TRUE, FLEX_ANO_APP);
            this.getView().setVisible(Boolean.FALSE, FLEX_IPHONE_APP, FLEX_EMAIL_APP);
            // As on the PC side, the account-and-password panel hides the privacy row.
            this.getView().setVisible(Boolean.FALSE, FLEX_READ_APP);

            this.getView().setVisible(Boolean.FALSE, APP_IMAGE_ANO);
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_EMAIL)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_EMAIL);
            }
            if (HRStringUtils.isNotEmpty(loginType) && loginType.contains(TYPE_IPHONE)) {
                this.getView().setVisible(Boolean.TRUE, APP_IMAGE_IPHONE);
            }
        }
    }

    /**
     * Refreshes only the preview tied to the changed field. Radio group changes take the new value
     * from the event. Picture field changes act only when their group is custom, so editing a
     * custom picture while the preset is chosen leaves the preview unchanged. Paths are resolved
     * as in afterBindData.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        // 触发修改filed的name
        final String fieldKey = evt.getProperty().getName();
        // Read before the switch. After a change of LOGIN_TYPE itself this already holds the new
        // codes.
        String loginType = (String) this.getModel().getValue(LOGIN_TYPE);
        Image logoImage = this.getControl(IMAGE_LOGO);
        Image backGroundImage = this.getControl(IMAGE_BACKGROUND);

        Image logoImageApp = this.getControl(IMAGE_LOGO_APP);

        Container appBackgroundFlex = this.getControl(FLEX_APP_IPHONE);

        // Only the first entry of the change set is read; the radio group cases take their new
        // value from it.
        ChangeData changeData = evt.getChangeSet()[0];
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        // Preset paths are read from the bound entity up front so each case can fall back to them.
        String syBannerPic = dynamicObject.getString(SYS_BANNER_PIC);
        String syBannerPicL = dynamicObject.getString(SYS_BANNER_PIC_L);
        String sysBackgroundPic = dynamicObject.getString(SYS_BACKGROUND_PIC);

        String syBannerPicPc = dynamicObject.getString(SYS_BANNER_PIC_PC);
        String syBannerPicPcL = dynamicObject.getString(SYS_BANNER_PIC_PC_L);
        String sysBackgroundPicPc = dynamicObject.getString(SYS_BACKGROUND_PIC_PC);
        switch (fieldKey) {
            // Switching to custom shows the current PICTURE_FIELD_0_5 value after resolution; an
            // empty value is set as it is, so the preview shows no image rather than PICTURE_NULL.
            case BANNER_GROUP_PC: {
                //logo
                if (HRStringUtils.equals((String) changeData.getNewValue(), RADIO_CUSTOM)) {
                    String customBannerPicUri = (String) this.getModel().getValue(PICTURE_FIELD_0_5);
                    if (HRStringUtils.isNotEmpty(customBannerPicUri)) {
                        String cp = customBannerPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                            logoImage.setUrl(customBannerPicUri);
                        } else {
                            if (customBannerPicUri.startsWith("/")) {
                                logoImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBannerPicUri);
                            } else {
                                logoImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBannerPicUri);
                            }
                        }
                    } else {
                        logoImage.setUrl(customBannerPicUri);
                    }
                } else {
                    // Switching away from custom shows the preset through presetUrl, choosing the
                    // non-Chinese logo outside "zh_CN" and "zh_TW" when that one is non-empty.
                    if (!HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_CN") && !HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_TW") && HRStringUtils.isNotEmpty(syBannerPicPcL)) {
                        logoImage.setUrl(presetUrl(syBannerPicPcL));
                    } else {
                        logoImage.setUrl(presetUrl(syBannerPicPc));
                    }
                }
                break;
            }
            // Same switch for the PC background, but its preset has no language variant.
            case BACKGROUND_GROUP_PC: {
                //背景
                if (HRStringUtils.equals((String) changeData.getNewValue(), RADIO_CUSTOM)) {
                    String customBackgroundPicUri = (String) this.getModel().getValue("picturefield1_5");
                    if (HRStringUtils.isNotEmpty(customBackgroundPicUri)) {
                        String cp = customBackgroundPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (cp.startsWith("/images") || cp.startsWith("/kingdee")) {
                            backGroundImage.setUrl(customBackgroundPicUri);
                        } else {
                            if (customBackgroundPicUri.startsWith("/")) {
                                backGroundImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBackgroundPicUri);
                            } else {
                                backGroundImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBackgroundPicUri);
                            }
                        }
                    } else {
                        backGroundImage.setUrl(customBackgroundPicUri);
                    }
                } else {
                    backGroundImage.setUrl(presetUrl(sysBackgroundPicPc));
                }
                break;
            }
            // Mobile logo switch. Its preset paths are set without presetUrl, matching
            // afterBindData.
            case BANNER_GROUP_APP: {
                // 移动端登录缩略图
                if (HRStringUtils.equals((String) changeData.getNewValue(), RADIO_CUSTOM)) {
                    String customBannerPicUri = (String) this.getModel().getValue(PICTURE_FIELD_0_5 + "1");
                    if (HRStringUtils.isNotEmpty(customBannerPicUri)) {
                        String customBannerPicUriCp = customBannerPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBannerPicUriCp.startsWith("/images") || customBannerPicUriCp.startsWith("/kingdee")) {
                            logoImageApp.setUrl(customBannerPicUri);
                        } else {
                            if (customBannerPicUri.startsWith("/")) {
                                logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBannerPicUri);
                            } else {
                                logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBannerPicUri);
                            }
                        }
                    } else {
                        logoImageApp.setUrl(customBannerPicUri);
                    }
                } else {
                    if (!HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_CN") && !HRStringUtils.equals(RequestContext.get().getLang().name(), "zh_TW") && HRStringUtils.isNotEmpty(syBannerPicL)) {
                        logoImageApp.setUrl(syBannerPicL);
                    } else {
                        logoImageApp.setUrl(syBannerPic);
                    }
                }
                break;
            }
            // Mobile background switch. It sets the FLEX_APP_IPHONE container background instead
            // of an image URL.
            case BACKGROUND_GROUP_APP: {
                //背景
                if (HRStringUtils.equals((String) changeData.getNewValue(), RADIO_CUSTOM)) {
                    String customBackgroundPicUri = (String) this.getModel().getValue("picturefield1_51");
                    if (HRStringUtils.isNotEmpty(customBackgroundPicUri)) {
                        String customBackgroundPicUriCp = customBackgroundPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBackgroundPicUriCp.startsWith("/images") || customBackgroundPicUriCp.startsWith("/kingdee")) {
                            appBackgroundFlex.setBackgroundImg(customBackgroundPicUri);
                        } else {
                            if (customBackgroundPicUri.startsWith("/")) {
                                appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + customBackgroundPicUri);
                            } else {
                                appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBackgroundPicUri);
                            }
                        }
                    } else {
                        appBackgroundFlex.setBackgroundImg(customBackgroundPicUri);
                    }
                } else {
                    appBackgroundFlex.setBackgroundImg(sysBackgroundPic);
                }
                break;
            }
            // Editing the PC custom logo updates the preview only when BANNER_GROUP_PC is custom.
            // Clearing the field sets an empty URL, not PICTURE_NULL.
            case PICTURE_FIELD_0_5: {
                String bannerGroup = (String) this.getModel().getValue(BANNER_GROUP_PC);
                if (HRStringUtils.equals(bannerGroup, RADIO_CUSTOM)) {
                    String customBannerPicUri = (String) this.getModel().getValue(PICTURE_FIELD_0_5);
                    if (HRStringUtils.isNotEmpty(customBannerPicUri)) {
                        String customBannerPicUriCp = customBannerPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBannerPicUriCp.startsWith("/images") || customBannerPicUriCp.startsWith("/kingdee")) {
                            logoImage.setUrl(customBannerPicUri);
                        } else {
                            if (customBannerPicUri.startsWith("/")) {
                                logoImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBannerPicUri);
                            } else {
                                logoImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBannerPicUri);
                            }
                        }
                    } else {
                        logoImage.setUrl("");
                    }
                }
                break;
            }
            // A case label must be a constant expression, and the concatenation of two
            // compile-time constants is one, so this label matches "picturefield0_51".
            case PICTURE_FIELD_0_5 + "1": {
                // Same handling as the PC logo case, under BANNER_GROUP_APP.
                String bannerGroupApp = (String) this.getModel().getValue(BANNER_GROUP_APP);
                if (HRStringUtils.equals(bannerGroupApp, RADIO_CUSTOM)) {
                    String customBannerPicUri = (String) this.getModel().getValue(PICTURE_FIELD_0_5 + "1");
                    if (HRStringUtils.isNotEmpty(customBannerPicUri)) {
                        String customBannerPicUriCp = customBannerPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBannerPicUriCp.startsWith("/images") || customBannerPicUriCp.startsWith("/kingdee")) {
                            logoImageApp.setUrl(customBannerPicUri);
                        } else {
                            logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBannerPicUri);
                            if (customBannerPicUri.startsWith("/")) {
                                logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBannerPicUri);
                            } else {
                                logoImageApp.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBannerPicUri);
                            }
                        }
                    } else {
                        logoImageApp.setUrl("");
                    }
                }
                break;
            }
            // Same handling for the PC custom background, under BACKGROUND_GROUP_PC.
            case "picturefield1_5": {
                //pc背景图片
                String backgroundGroup = (String) this.getModel().getValue(BACKGROUND_GROUP_PC);
                if (HRStringUtils.equals(backgroundGroup, RADIO_CUSTOM)) {
                    String customBackgroundPicUri = (String) this.getModel().getValue("picturefield1_5");
                    if (HRStringUtils.isNotEmpty(customBackgroundPicUri)) {
                        String customBackgroundPicUriCp = customBackgroundPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBackgroundPicUriCp.startsWith("/images") || customBackgroundPicUriCp.startsWith("/kingdee")) {
                            backGroundImage.setUrl(customBackgroundPicUri);
                        } else {
                            if (customBackgroundPicUri.startsWith("/")) {
                                backGroundImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + customBackgroundPicUri);
                            } else {
                                backGroundImage.setUrl(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBackgroundPicUri);
                            }
                        }
                    } else {
                        backGroundImage.setUrl("");
                    }
                }
                break;
            }
            // Same handling for the mobile custom background, applied to the container background.
            case "picturefield1_51": {
                //移动背景图片
                String backgroundGroupApp = (String) this.getModel().getValue(BACKGROUND_GROUP_APP);
                if (HRStringUtils.equals(backgroundGroupApp, RADIO_CUSTOM)) {
                    String customBackgroundPicUri = (String) this.getModel().getValue("picturefield1_51");
                    if (HRStringUtils.isNotEmpty(customBackgroundPicUri)) {
                        String customBackgroundPicUriCp = customBackgroundPicUri.replaceAll(UrlService.getDomainContextUrl(), "");
                        if (customBackgroundPicUriCp.startsWith("/images") || customBackgroundPicUriCp.startsWith("/kingdee")) {
                            appBackgroundFlex.setBackgroundImg(customBackgroundPicUri);
                        } else {
                            if (customBackgroundPicUri.startsWith("/")) {
                                appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + customBackgroundPicUri);
                            } else {
                                appBackgroundFlex.setBackgroundImg(ATTACHMENT_DOWNLOAD_IMAGE + "/" + customBackgroundPicUri);
                            }
                        }
                    } else {
                        appBackgroundFlex.setBackgroundImg("");
                    }
                }
                break;
            }
            // The privacy row is updated first, then the tab, panels and thumbnails are rebuilt
            // from the new codes.
            case LOGIN_TYPE: {
                setPrivacyStmt(loginType);
                // 二维码页签
                setVisibleByType(loginType);
                break;
            }
            // Choosing another statement only relabels the rows. Visibility still follows the
            // login types.
            case PRIVACY_STMT: {
                setPrivacyStmt(loginType);
                break;
            }
            default:
                break;
        }
    }

    /** A PC preset picture as opening shows it: static paths as they are, others through ATTACHMENT_DOWNLOAD_IMAGE. */
    private static String presetUrl(String path) {
        // An empty path is returned as it is, so the caller sets an empty URL. Otherwise "/a.png"
        // becomes "/attachment/downloadImage/a.png", and "a.png" gives the same result.
        if (HRStringUtils.isEmpty(path) || path.replaceAll(UrlService.getDomainContextUrl(), "").startsWith("/images") || path.replaceAll(UrlService.getDomainContextUrl(), "").startsWith("/kingdee")) {
            return path;
        }
        return path.startsWith("/") ? ATTACHMENT_DOWNLOAD_IMAGE + path : ATTACHMENT_DOWNLOAD_IMAGE + "/" + path;
    }

    /**
     * Shows the "tabap" tab when any code is set, picks the starting panels, then sets every
     * thumbnail. A type missing from loginType has both of its thumbnails hidden; a present type
     * shows its thumbnail unless its panel is the current one in the page cache. For "1,3": phone
     * panels show, phone and email thumbnails are hidden, and account thumbnails are shown.
     */
    private void setVisibleByType(String loginType) {
        if (HRStringUtils.isEmpty(loginType)) {
            this.getView().setVisible(Boolean.FALSE, "tabap");
        } else {
            this.getView().setVisible(Boolean.TRUE, "tabap");
            String[] split = loginType.split(",");
            List<String> list = Lists.newArrayListWithExpectedSize(split.length);
            for (String s : split) {
                if (HRStringUtils.isNotEmpty(s)) {
                    list.add(s);
                }
            }
            // Two or three codes show the type switch and start on the first code, mapped as in
            // afterBindData. Exactly one code hides the switch and passes the code on as it is.
            // Four or more pieces, as with repeated codes like "1,1,2,3", match neither branch, so
            // the switch and the panels are left as they were.
            if (list.size() == 3 || list.size() == 2) {
                this.getView().setVisible(Boolean.TRUE, FLEX_LOGIN_TYPE, FLEX_LOGIN_TYPE_APP);
                String type = TYPE_IPHONE;
                if (HRStringUtils.equals(list.get(0), TYPE_IPHONE)) {
                    type = TYPE_IPHONE;
                } else if (HRStringUtils.equals(list.get(0), TYPE_EMAIL)) {
                    type = TYPE_EMAIL;
                } else if (HRStringUtils.equals(list.get(0), TYPE_ANO)) {
                    type = TYPE_ANO;
                }
                setFlexShowByType(type);
                setAppFlexShowByType(type);
            } else if (list.size() == 1) {
                setFlexShowByType(list.get(0));
                setAppFlexShowByType(list.get(0));
                this.getView().setVisible(Boolean.FALSE, FLEX_LOGIN_TYPE, FLEX_LOGIN_TYPE_APP);
            }
            // The cache reads come after the calls above, so they see the types just chosen.
            if (loginType.contains(TYPE_IPHONE)) {
                String appCurrentType = this.getView().getPageCache().get("app_currentType");
                String currentType = this.getView().getPageCache().get("currentType");
                if (HRStringUtils.equals(currentType, TYPE_IPHONE)) {
                    this.getView().setVisible(Boolean.FALSE, IMAGE_IPHONE);
                }else{
                    this.getView().setVisible(Boolean.TRUE, IMAGE_IPHONE);
                }
                if (HRStringUtils.equals(appCurrentType, TYPE_IPHONE)) {
                    this.getView().setVisible(Boolean.FALSE, APP_IMAGE_IPHONE);

                }else{
                    this.getView().setVisible(Boolean.TRUE, APP_IMAGE_IPHONE);
                }
            } else {
                // A disabled type loses both thumbnails, which setFlexShowByType and
                // setAppFlexShowByType never hide on their own.
                this.getView().setVisible(Boolean.FALSE, APP_IMAGE_IPHONE,IMAGE_IPHONE);
            }
            if (loginType.contains(TYPE_EMAIL)) {
                String appCurrentType = this.getView().getPageCache().get("app_currentType");
                String currentType = this.getView().getPageCache().get("currentType");
                if (HRStringUtils.equals(currentType, TYPE_EMAIL)) {
                    this.getView().setVisible(Boolean.FALSE, IMAGE_EMAIL);
                }else{
                    this.getView().setVisible(Boolean.TRUE, IMAGE_EMAIL);
                }
                if (HRStringUtils.equals(appCurrentType, TYPE_EMAIL)) {
                    this.getView().setVisible(Boolean.FALSE, APP_IMAGE_EMAIL);

                }else{
                    this.getView().setVisible(Boolean.TRUE, APP_IMAGE_EMAIL);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, APP_IMAGE_EMAIL,IMAGE_EMAIL);
            }
            if (loginType.contains(TYPE_ANO)) {
                String appCurrentType = this.getView().getPageCache().get("app_currentType");
                String currentType = this.getView().getPageCache().get("currentType");
                if (HRStringUtils.equals(currentType, TYPE_ANO)) {
                    this.getView().setVisible(Boolean.FALSE, IMAGE_ANO);
                }else{
                    this.getView().setVisible(Boolean.TRUE, IMAGE_ANO);
                }
                if (HRStringUtils.equals(appCurrentType, TYPE_ANO)) {
                    this.getView().setVisible(Boolean.FALSE, APP_IMAGE_ANO);

                }else{
                    this.getView().setVisible(Boolean.TRUE, APP_IMAGE_ANO);
                }
            } else {
                this.getView().setVisible(Boolean.FALSE, APP_IMAGE_ANO,IMAGE_ANO);
            }
        }
    }

    /**
     * Only the "save" operation is checked. The checks run in order: privacy statement, number
     * characters, then PC and mobile completeness. Each failing check cancels the save and
     * returns. When all pass, the custom picture fields are copied back to the stored attachment
     * fields.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String formOp = ((FormOperate) args.getSource()).getOperateKey();
        if ("save".equals(formOp)) {
            String loginType = (String) this.getModel().getValue(LOGIN_TYPE);
            // Uses the same condition as setPrivacyStmt: when the privacy row is visible, a
            // statement must be selected.
            if (HRStringUtils.isNotEmpty(loginType) && (loginType.contains(TYPE_IPHONE) || loginType.contains(TYPE_EMAIL))) {
                Object privacyStmt = this.getModel().getValue(PRIVACY_STMT);
                if (privacyStmt == null) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("隐私声明不能为空。","LoginConfigEdit_3","hrmp-hbss-formplugin"));
                    return;
                }
            }
            String number = (String) this.getModel().getValue("number");
            // Stops at the first forbidden sequence found and names it in the message.
            for (String crlf : CRLF_ARRAYS) {
                if (number.contains(crlf)) {
                    String tipMessage = String.format(ResManager.loadKDString("编码中不能包含%s特殊字符。","LoginConfigEdit_0","hrmp-hbss-formplugin"), crlf);
                    args.setCancel(true);
                    this.getView().showTipNotification(tipMessage);
                    return;
                }
            }

            // A picture counts as missing only when its group is custom and the field is empty.
            // Choosing the preset counts as present.
            boolean isLogoNull = false;
            boolean isBackgroundNull = false;
            // pc的自定义logo
            String bannerGroup = (String) this.getModel().getValue(BANNER_GROUP_PC);
            String customBannerPicUri = (String) this.getModel().getValue(PICTURE_FIELD_0_5);
            if(bannerGroup.equals(RADIO_CUSTOM)){
                if (HRStringUtils.isEmpty(customBannerPicUri)) {
                    isLogoNull = true;
                }
            }
            // pc 自定义背景
            String backgroundGroup = (String) this.getModel().getValue(BACKGROUND_GROUP_PC);
            String customBackgroundPicUri = (String) this.getModel().getValue("picturefield1_5");
            if(backgroundGroup.equals(RADIO_CUSTOM)){
                if (HRStringUtils.isEmpty(customBackgroundPicUri)) {
                    isBackgroundNull = true;
                }
            }
            //pc的重定向
            Object redirect = this.getModel().getValue(REDIRECT_APP_FORM);
            boolean isFormIDNull = redirect == null;

            boolean isLogoNullApp = false;
            boolean isBackgroundNullApp = false;

            // 移动端 自定义logo
            String bannerGroupApp = (String) this.getModel().getValue(BANNER_GROUP_APP);
            String customBannerPicUriApp = (String) this.getModel().getValue(PICTURE_FIELD_0_5 + "1");
            if(bannerGroupApp.equals(RADIO_CUSTOM)){
                if (HRStringUtils.isEmpty(customBannerPicUriApp)) {
                    isLogoNullApp = true;
                }
            }
            // 移动端 自定义背景
            String backgroundGroupApp = (String) this.getModel().getValue(BACKGROUND_GROUP_APP);
            String customBackgroundPicUriApp = (String) this.getModel().getValue("picturefield1_51");
            if(backgroundGroupApp.equals(RADIO_CUSTOM)){
                if (HRStringUtils.isEmpty(customBackgroundPicUriApp)) {
                    isBackgroundNullApp = true;
                }
            }
            //移动端的重定向
            Object redirectApp = this.getModel().getValue(REDIRECT_FORM);
            boolean isFormIDNullApp = redirectApp == null;

            //pc是否全空
            boolean isNull = isLogoNull && isBackgroundNull && isFormIDNull;
            //pc是否都不为空
            boolean isALL = !isLogoNull && !isBackgroundNull && !isFormIDNull;
            // pc是否无完整配置
            boolean noCom = !isNull && !isALL;

            //移动端是否全空
            boolean isNullApp = isLogoNullApp && isBackgroundNullApp && isFormIDNullApp;
            //移动端是否都不为空
            boolean isAllApp = !isLogoNullApp && !isBackgroundNullApp && !isFormIDNullApp;
            //移动端是否无完整配置
            boolean noComApp = !isNullApp && !isAllApp;

            // The one-sided confirmations apply only when one side is complete and the other
            // empty, and only on the first pass. On the rerun, tryGetVariableValue finds
            // AFTER_CONFIRM and these branches are skipped. None of the later checks is true for a
            // complete side plus an empty side, so the save goes ahead.
            RefObject<String> afterConfirm = new RefObject();
            if (isAllApp && isNull && !formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM,afterConfirm)) {
                this.getView().showConfirm(ResManager.loadKDString("PC端未维护登录页信息，是否继续保存？", "LoginConfigEdit_16", "hrmp-hbss-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_SAVE_CUST_VAR, this));
                // The first save is cancelled while the dialog is open; a Yes answer starts a new
                // one through confirmCallBack.
                args.setCancel(true);
                return;
            } else if (isALL && isNullApp && !formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM,afterConfirm)) {
                this.getView().showConfirm(ResManager.loadKDString("移动端未维护登录页信息，是否继续保存？", "LoginConfigEdit_17", "hrmp-hbss-formplugin"), MessageBoxOptions.YesNo, new ConfirmCallBackListener(CONFIRM_SAVE_CUST_VAR, this));
                args.setCancel(true);
                return;
            } else if (isNull && isNullApp) {
                this.getView().showTipNotification(ResManager.loadKDString("请维护PC端或移动端登录页信息。", "LoginConfigEdit_12", "hrmp-hbss-formplugin"));
                args.setCancel(true);
                return;
            } else if (noCom && noComApp) {
                this.getView().showTipNotification(ResManager.loadKDString("PC端、移动端登录页配置不完整，请检查。", "LoginConfigEdit_13", "hrmp-hbss-formplugin"));
                args.setCancel(true);
                return;
            } else if (noComApp) {
                this.getView().showTipNotification(ResManager.loadKDString("移动端登录页配置不完整，请检查。", "LoginConfigEdit_14", "hrmp-hbss-formplugin"));
                args.setCancel(true);
                return;
            }else if (noCom) {
                this.getView().showTipNotification(ResManager.loadKDString("PC端登录页配置不完整，请检查。", "LoginConfigEdit_15", "hrmp-hbss-formplugin"));
                args.setCancel(true);
                return;
            }
            // Writes the edited picture fields back to the stored fields with the domain context
            // URL stripped, so a full address built in afterBindData is saved as a path again. An
            // empty field clears the stored value. This runs whatever the groups are, so a custom
            // picture stays stored while the preset is selected.
            if (HRStringUtils.isNotEmpty(customBannerPicUri)) {
                this.getModel().setValue(BANNER_PIC_PC,customBannerPicUri.replaceAll(UrlService.getDomainContextUrl(), ""));
            } else {
                this.getModel().setValue(BANNER_PIC_PC,"");
            }
            if (HRStringUtils.isNotEmpty(customBackgroundPicUri)) {
                this.getModel().setValue(BACKGROUND_PIC_PC,customBackgroundPicUri.replaceAll(UrlService.getDomainContextUrl(), ""));
            } else {
                this.getModel().setValue(BACKGROUND_PIC_PC,"");
            }
            if (HRStringUtils.isNotEmpty(customBannerPicUriApp)) {
                this.getModel().setValue(BANNER_PIC,customBannerPicUriApp.replaceAll(UrlService.getDomainContextUrl(), ""));
            } else {
                this.getModel().setValue(BANNER_PIC,"");
            }
            if (HRStringUtils.isNotEmpty(customBackgroundPicUriApp)) {
                this.getModel().setValue(BACKGROUND_PIC,customBackgroundPicUriApp.replaceAll(UrlService.getDomainContextUrl(), ""));
            } else {
                this.getModel().setValue(BACKGROUND_PIC,"");
            }

        }
    }

    /**
     * On Yes, reruns save with AFTER_CONFIRM set to "true" so beforeDoOperation skips the
     * question. Any other result does nothing and leaves the earlier save cancelled.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (event.getCallBackId().equals(CONFIRM_SAVE_CUST_VAR)) {
            final int result = event.getResult().getValue();
            if (result == MessageBoxResult.Yes.getValue()) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(AFTER_CONFIRM,"true");
                this.getView().invokeOperation("save", operateOption);
            }
        }
    }

    /**
     * Limits the selection list of both redirect fields to entries whose business app belongs to a
     * cloud listed in "hbss_cloud", by adding an "in" filter on the ids gathered from getHrCloud.
     * Other fields pass through unchanged.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, REDIRECT_APP_FORM)||HRStringUtils.equals(fieldKey, REDIRECT_FORM)) {

            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // Collecting into a set drops duplicate cloud ids before they go into the filter.
            Set<Object> cloudIds = Arrays.stream(getHrCloud()).map(dy -> dy.get("cloud.id")).collect(Collectors.toSet());
            showParameter.getListFilterParameter().getQFilters().add(new QFilter("bizappid.bizcloud.id", "in", cloudIds));
        }
    }
    /**
     * Reads every "hbss_cloud" record with no filter, ordered by "index" ascending. The caller
     * uses only "cloud.id", so the ordering and the other selected fields do not change the
     * resulting filter.
     */
    private DynamicObject[] getHrCloud() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_cloud");
        return serviceHelper.query("id,cloud,cloud.id,cloud.name,index", new QFilter[0], "index asc");
    }
}
