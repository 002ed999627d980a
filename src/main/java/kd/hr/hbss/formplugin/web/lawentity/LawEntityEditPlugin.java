/*
 * Drives a law-entity form that runs in two modes, chosen by the showChgFlag custom parameter:
 * plain base-information editing, or change entry when that flag is passed. beforeBindData uses
 * initView to set tab visibility, mandatory fields and editability from the entity type and mode.
 * afterBindData then locks or requires the company fields depending on whether organization
 * association (queryAssocOrg) is on. In change mode, every property change goes to autoSelectType.
 * It compares the new value with the original values passed as custom parameters, then ticks or
 * clears codes in the comma-delimited "type" multi-select through buildMulType and mulSelectSort.
 */
package kd.hr.hbss.formplugin.web.lawentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.servicehelper.LawEntityServiceHelper;

/**
 * Listens for the adminorg F7 lookup and for hyperlinks in the change-record grid, and handles
 * toolbar clicks, save and submit checks, and the change form's close callback.
 */
public class LawEntityEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, HyperLinkClickListener {
    private static final Log LOGGER = LogFactory.getLog(LawEntityEditPlugin.class);

    private static final String CHG = "chg";
    private static final String BAR_CHGMODIFY = "bar_chgmodify";
    /**
     * Custom parameter key whose presence marks change mode. beforeBindData, handlePropLbl and
     * handleOrgInfo test only for non-null. handlePagePanel, handleChgDesc and propertyChanged
     * also require the value to equal SHOWCHGFLAG_YES.
     */
    private static final String SHOWCHGFLAG = "showChgFlag";
    private static final String SHOWCHGFLAG_YES = "yes";

    private static String FLEX_CHGDESC = "flex_chgdesc";
    private static String BAR_CHGSAVE = "bar_chgsave";
    private static String PAGEPANEL = "pagepanel";
    private static String BAR_SAVEANDNEW = "bar_saveandnew";
    private static final String ENTITYTYPE = "entitytype";

    private static final String FS_BASEINFO = "fs_baseinfo";
    private static final String PROPCTL = "propctl";
    private static final String PROPLBLFLEX = "proplblflex";
    private static final String PROPLBLTITLE = "proplbltitle";
    private static final String PROPLBL = "proplbl";
    private static final String PROPLBLCHKBOX = "PROPLBLCHKBOX";
    /**
     * Boolean attribute fields are compared through their getString text, so a checked box reads
     * as CHKBOX_1.
     */
    private static final String CHKBOX_0 = "false";
    private static final String CHKBOX_1 = "true";
    private static final String TIPLBL = "tiplbl";
    private static final String ENTERPRISELBL = "enterpriselbl";
    private static final String SIGNCOMPANYLBL = "signcompanylbl";
    private static final String TAXUNITLBL = "taxunitlbl";
    private static final String WELFAREPAYERLBL = "welfarepayerlbl";
    private static final String PAYSUBJECTLBL = "paysubjectlbl";
    private static final String OPRSTS = "oprsts";

    private static final String ENTERPRISE = "enterprise";
    private static final String SIGNCOMPANY = "signcompany";
    private static final String TAXUNIT = "taxunit";
    private static final String WELFAREPAYER = "welfarepayer";
    private static final String PAYSUBJECT = "paysubject";

    /**
     * Operating status codes; OPRSTS_2 blocks the change button and resets the change form to
     * deregistration in autoSelectType.
     */
    private static final String OPRSTS_1 = "1";
    private static final String OPRSTS_2 = "2";

    private static final String ADMINORG = "adminorg";

    /**
     * Organization entity queried by id in handleOrgInfo to reload the originally linked org's
     * details.
     */
    private static final String BOS_ORG = "bos_org";//组织
    private static final String UNIFORMSOCIALCREDITCODE = "uniformsocialcreditcode";//统一社会信用代码
    static final String UNIFORMSOCIALCREDITCOD = "uniformsocialcreditcod";
    private static final String FIRMNAME = "firmname";//公司名称
    private static final String REPRESENTATIVE = "representative";//法定代表人
    // 成立日期
    private static final String ESTABLISHMENTDATE = "establishmentdate";
    // 营业期限
    private static final String BUSINESSTERM = "businessterm";
    private static final String STARTDATE = "startdate";   //开始时间
    private static final String ENDDATE = "enddate";    //结束时间
    private static final String PHONE = "phone";
    private static final String ADDRESS = "address";
    private static final String FS_ORGINFO = "fs_orginfo";
    /**
     * Control hidden whenever the form is opened with a change flag.
     */
    private static final String CHGRD = "chgrd";

    /**
     * Entity type codes; ENTITYTYPE_3 is the internal-organization case, which hides shareholding
     * and org info and skips the company-field check.
     */
    private static final String ENTITYTYPE_1 = "1";
    private static final String ENTITYTYPE_2 = "2";
    private static final String ENTITYTYPE_3 = "3";
    /**
     * Pattern types map one-to-one onto entity types in buildFilter.
     */
    private static final String PATTERNTYPE_1 = "1";
    private static final String PATTERNTYPE_2 = "2";
    private static final String PATTERNTYPE_3 = "3";
    /**
     * Field path on the adminorg lookup list that buildFilter filters on.
     */
    private static final String ORGPATTERN_PATTERNTYPE = "orgpattern.patterntype";

    //变更保存状态标志位
    private static final String CHGSAVEFLAG = "chgSaveFlag";
    //保存成功
    private static final String SAVESUCCESS = "savesuccess";

    //版本号
    private static final String VER_NUM = "vernum";
    //变更描述（原因）
    private static final String DESC = "desc";
    //生效日期
    private static final String EFFECT_DATE = "effectdate";
    //类型
    private static final String TYPE = "type";

    //名称
    private static final String TYPE_1 = "1";
    //地址
    private static final String TYPE_2 = "2";
    /**
     * Code written as ",3," by autoSelectType when operating status switches to OPRSTS_2.
     */
    private static final String TYPE_3 = "3";
    //类型
    private static final String TYPE_4 = "4";
    //持股属性
    private static final String TYPE_5 = "5";

    /**
     * Registers three kinds of listener: the adminorg lookup, clicks on the two change toolbar
     * buttons, and hyperlinks in the change-record grid.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册承租组织
        BasedataEdit adminOrgEdit = this.getView().getControl(ADMINORG);
        // Without this registration beforeF7Select would not run, and the org lookup would not be
        // filtered by entity type.
        adminOrgEdit.addBeforeF7SelectListener(this);
        // 注册变更按钮
        this.addItemClickListeners(BAR_CHGMODIFY);
        this.addItemClickListeners(BAR_CHGSAVE);
        //注册变更记录超链接点击事件
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The change-record grid may be absent, so the hyperlink listener is added only when the
        // control is found.
        if ((!ObjectUtils.isEmpty(entryGrid))) {
            entryGrid.addHyperClickListener(this);
        }
    }

    /**
     * Runs the company-field check only for the save and submit operations; other operations pass
     * straight through.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (HRStringUtils.equals("save", formOperate.getOperateKey())
                || HRStringUtils.equals("submit", formOperate.getOperateKey())) {
            checkSignCompInfo(args);
        }
    }

    /**
     * Checks the company fields in a fixed order. It stops at the first blank field, shows a tip
     * and cancels the operation. Example: association on and sync unticked means no check.
     * Association off, credit code blank means the credit-code tip is shown and the later fields
     * are not checked.
     */
    private void checkSignCompInfo(BeforeDoOperationEventArgs args) {
        Boolean syncAddSignComp = ((Boolean) getModel().getValue("syncaddsigncomp"));

        boolean assocorg = LawEntityServiceHelper.queryAssocOrg();

        boolean needCheck = false;
        String entityType = (String)getModel().getValue("entitytype");
        // Any entity type other than ENTITYTYPE_3, including null, needs the check.
        if(!StringUtils.equals(ENTITYTYPE_3, entityType)){
            needCheck = true;
        }
        // 如果是留用内部组织，则无需校验
        if(!needCheck){
            return;
        }
        // 如果启用了组织集成特性 且 需要新建相同的法人 则校验
        // 非组织集成应用，直接当成已勾选“同时新建相同的法人”处理
        if(!assocorg || syncAddSignComp){
            // The first blank field cancels the operation and returns, so at most one tip appears
            // per save or submit.
            boolean noCreditCode = HRStringUtils.isEmpty((String) getModelVal("uniformsocialcreditcode"));
            if (noCreditCode) {
                getView().showTipNotification(ResManager.loadKDString("请填写“统一社会信用代码”", "LawEntityEditPlugin_4", "hrmp-hbss-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            boolean noFirmName = HRStringUtils.isEmpty((String) getModelVal("firmname"));
            if (noFirmName) {
                getView().showTipNotification(ResManager.loadKDString("请填写“公司名称”。", "LawEntityEditPlugin_5", "hrmp-hbss-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Last check, so no return is needed after cancelling.
            boolean noRepresentative = HRStringUtils.isEmpty((String) getModelVal("representative"));
            if (noRepresentative) {
                getView().showTipNotification(ResManager.loadKDString("请填写“法定代表人”。", "LawEntityEditPlugin_6", "hrmp-hbss-formplugin", new Object[0]));
                args.setCancel(true);
            }

        }
    }

    /**
     * Picks the entity type for initView from the model in normal mode. In change mode it takes
     * the type from the opener's custom parameter. Change records are sorted afterwards in either
     * mode.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        //判断是否有页签弹出的界面传递的变更标志（弹出的变更页面，不需要页签）
        String showChgFlag = this.getView().getFormShowParameter().getCustomParam(SHOWCHGFLAG);
        // Any non-null flag value takes the change branch here, not only SHOWCHGFLAG_YES.
        if (null == showChgFlag) {
            //不需要显示变更信息，直接显示基本法人信息
            String entityType = (String) this.getModel().getValue("entitytype");
            this.initView(entityType, null);
        } else {
            // In change mode the type comes from the parameter set by openChgView, which is the
            // entity's type before any change.
            String chgEntityType = this.getView().getFormShowParameter().getCustomParam("entitytype");
            //显示变更信息在页面右侧
            this.initView(chgEntityType, showChgFlag);
        }

        // Sorts change records newest first before the grid is bound.
        this.buildSort();
    }

    /**
     * Sets editability and mandatory flags for the company fields by association and type. In
     * change mode these calls replace the enable states that handleChgDesc set for the same
     * fields.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        boolean assocorg = LawEntityServiceHelper.queryAssocOrg();
        //控制可编辑性
        this.getView().setEnable((!assocorg), UNIFORMSOCIALCREDITCODE);
        this.getView().setEnable((!assocorg), FIRMNAME);
        this.getView().setEnable((!assocorg), REPRESENTATIVE);
        this.getView().setEnable((!assocorg), ESTABLISHMENTDATE);
        this.getView().setEnable((!assocorg), PHONE);
        this.getView().setEnable((!assocorg), ADDRESS);
        this.getView().setEnable((!assocorg), BUSINESSTERM);
        //设置必填，内部组织（类型3）隐藏了组织信息，无需必填
        boolean isInternal = StringUtils.equals(ENTITYTYPE_3, (String) this.getModel().getValue(ENTITYTYPE));
        BasedataEdit adminOrgEdit = this.getControl(ADMINORG);
        adminOrgEdit.setMustInput(assocorg && !isInternal);
        TextEdit uniformsocialcreditcodeTxt = this.getView().getControl(UNIFORMSOCIALCREDITCODE);
        uniformsocialcreditcodeTxt.setMustInput(!assocorg && !isInternal);
        TextEdit firmNameTxt = this.getView().getControl(FIRMNAME);
        firmNameTxt.setMustInput(!assocorg && !isInternal);
        TextEdit representativeTxt = this.getView().getControl(REPRESENTATIVE);
        representativeTxt.setMustInput(!assocorg && !isInternal);
    }

    /**
     * A type change refreshes shareholding, org info and the sync checkbox. An adminorg change
     * copies the selected org's details into the form. In change mode every property change also
     * updates the change-reason codes.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String chgProp = propertyChangedArgs.getProperty().getName();
        //判断是否有页签弹出的界面传递的变更标志（弹出的变更页面，不需要页签）
        String showChgFlag = this.getView().getFormShowParameter().getCustomParam(SHOWCHGFLAG);
        //类型变更
        if (StringUtils.equals(ENTITYTYPE, chgProp)) {
            //动态控制界面组件隐藏显示
            String entityType = (String) this.getModel().getValue("entitytype");
            //控制持股属性
            this.handlePropCtl(entityType);
            //根据类型，控制承租方式
            this.handleOrgInfo(entityType);
            //根据类型，控制同步创建签署公司
            this.handleSyncAddSignComp(entityType);
        //承租方式变更
        } else if (StringUtils.equals(ADMINORG, chgProp)) {
            DynamicObject adminOrg = (DynamicObject) this.getModel().getValue(ADMINORG);
            // Clearing adminorg skips the copy, so previously copied field values stay in place.
            if (!Objects.isNull(adminOrg)) {
                this.showAdminOrgInfo(adminOrg);
            }
        }

        // Only the exact SHOWCHGFLAG_YES value triggers change-reason tracking.
        if (StringUtils.isNotEmpty(showChgFlag) && showChgFlag.equals(SHOWCHGFLAG_YES)) {
            this.autoSelectType(chgProp);
        }
    }


    /**
     * Only the change-modify button is handled here; it opens the change form unless the stored
     * status is deregistered.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.click(evt);
        if (HRStringUtils.equals(evt.getItemKey(), BAR_CHGMODIFY)) {
            //校验状态是否为注销，不能变更
            HRBaseServiceHelper lawHelper = new HRBaseServiceHelper("hbss_lawentity");
            DynamicObject lawEntity = lawHelper.queryOne(OPRSTS, getModel().getDataEntity().getPkValue());
            String oprSts = lawEntity.getString(OPRSTS);
            if (StringUtils.equals(oprSts, OPRSTS_2)) {
                this.getView().showTipNotification(ResManager.loadKDString("经营状态为已注销无法变更。", "LawEntityEditPlugin_2", "hrmp-hbss-formplugin", new Object[0]));
            } else {
                //  打开变更
                this.openChgView();
            }
        }
    }

    /**
     * Only the adminorg lookup is filtered; other F7 fields are left as they are.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent bfeF7SelEvt) {
        String fieldKey = bfeF7SelEvt.getProperty().getName();
        if (HRStringUtils.equals(fieldKey,ADMINORG)) {
            //根据类型过滤组织
            String entityType = (String) getModel().getValue(ENTITYTYPE);
            this.buildFilter(bfeF7SelEvt, entityType);
        }
    }

    /**
     * Only clicks in the version-number column open the change-record detail.
     */
    @Override
    //点击变更记录的超链接事件
    public void hyperLinkClick(HyperLinkClickEvent hlce) {
        if (HRStringUtils.equals(VER_NUM, hlce.getFieldName())) {
            this.showVrInfViewData();
        }
    }

    /**
     * Handles the callback id set in openChgView. It shows the save notice once if the page cache
     * holds SAVESUCCESS, and always refreshes this form for that id.
     */
    @Override
    //关闭页面回调
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        //判断是否修改变更描述并保存的回调事件,如是则刷新
        if (event.getActionId().equals("reflashPararentData")) {
            String chgSaveFlag = getPageCache().get(CHGSAVEFLAG);
            if (StringUtils.equals(chgSaveFlag, SAVESUCCESS)) {
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "LawEntityEditPlugin_1", "hrmp-hbss-formplugin", new Object[0]));
                // Removing the flag keeps a later close without a save from showing the notice
                // again.
                getView().getPageCache().remove(CHGSAVEFLAG);
            }
            // Refresh reloads the record so the change record and new values show.
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * Maps entity type to org pattern type and restricts the lookup list to that pattern. Example:
     * type "2" gives the filter orgpattern.patterntype = "2". A null or unknown type falls back to
     * PATTERNTYPE_1.
     */
    private void buildFilter(BeforeF7SelectEvent bfeF7SelEvt, String entityType) {
        String patternType = PATTERNTYPE_1;
        if (ENTITYTYPE_1.equals(entityType)) {
            patternType = PATTERNTYPE_1;
        } else if (ENTITYTYPE_2.equals(entityType)) {
            patternType = PATTERNTYPE_2;
        } else if (ENTITYTYPE_3.equals(entityType)) {
            patternType = PATTERNTYPE_3;
        }

        QFilter qFilter = new QFilter(ORGPATTERN_PATTERNTYPE, "=", patternType);

        // Cast assumes the lookup opens a list form, as base-data F7 lookups do.
        ListShowParameter showParameter = (ListShowParameter) bfeF7SelEvt.getFormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("法人", "LawEntityEditPlugin_0", "hrmp-hbss-formplugin", new Object[0]));
        showParameter.getListFilterParameter().setFilter(qFilter);
    }
    //主信息form，动态初始化各个控件
    private void initView(String entityType, String showChgFlag) {
        //初始化不同状态下的按钮隐藏显示
        this.handlePagePanel(showChgFlag);
        //根据是否变更页面，控制变更信息及字段可编辑性
        this.handleChgDesc(showChgFlag);
        //根据类型，处理持股属性
        this.handlePropCtl(entityType);
        //处理持股属性标签显示
        this.handlePropLbl(showChgFlag);
        //根据类型，控制承租方式
        this.handleOrgInfo(entityType);

    }

    /**
     * Shows the page panel only in normal mode on an existing record. It is hidden when creating a
     * record and whenever the flag equals SHOWCHGFLAG_YES.
     */
    private void handlePagePanel(String showChgFlag) {
        // Normal mode here means the flag is empty or not equal to SHOWCHGFLAG_YES.
        if (!StringUtils.isNotEmpty(showChgFlag) || !showChgFlag.equals(SHOWCHGFLAG_YES)) {
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            //新建状态下，不展示变更信息页签
            if (status == OperationStatus.ADDNEW) {
                this.getView().setVisible(Boolean.FALSE, new String[]{PAGEPANEL});
            } else {
                this.getView().setVisible(Boolean.TRUE, new String[]{PAGEPANEL});
            }
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{PAGEPANEL});
        }
    }

    /**
     * Hides the shareholding label area for any non-null flag. Otherwise it shows one label per
     * ticked attribute, or the tip label when none is ticked. Example: enterprise and tax unit
     * ticked gives two labels and no tip.
     */
    private void handlePropLbl(String showChgFlag) {
        //隐藏持股属性页签控件
        if (null != showChgFlag) {
            this.getView().setVisible(false, PROPLBLFLEX);
            return;
        } else {
            this.getView().setVisible(true, PROPLBLFLEX);
        }
        //根据持股属性为是，显示控件
        boolean nothingUse = true;
        // Reads the attributes from the bound data entity, so labels reflect the loaded record
        // rather than later edits.
        DynamicObject entity = this.getModel().getDataEntity();
        //是否企业属性
        if (StringUtils.equals(entity.getString(ENTERPRISE), CHKBOX_1)) {
            this.getView().setVisible(true, ENTERPRISELBL);
            nothingUse = false;
        } else {
            this.getView().setVisible(false, ENTERPRISELBL);
        }
        //是否签署公司
        if (StringUtils.equals(entity.getString(SIGNCOMPANY), CHKBOX_1)) {
            this.getView().setVisible(true, SIGNCOMPANYLBL);
            nothingUse = false;
        } else {
            this.getView().setVisible(false, SIGNCOMPANYLBL);
        }
        //是否纳税单位
        if (StringUtils.equals(entity.getString(TAXUNIT), CHKBOX_1)) {
            this.getView().setVisible(true, TAXUNITLBL);
            nothingUse = false;
        } else {
            this.getView().setVisible(false, TAXUNITLBL);
        }
        //是否福利支付单位
        if (StringUtils.equals(entity.getString(WELFAREPAYER), CHKBOX_1)) {
            this.getView().setVisible(true, WELFAREPAYERLBL);
            nothingUse = false;
        } else {
            this.getView().setVisible(false, WELFAREPAYERLBL);
        }
        //是否工资薪金所得扣缴计算
        if (StringUtils.equals(entity.getString(PAYSUBJECT), CHKBOX_1)) {
            this.getView().setVisible(true, PAYSUBJECTLBL);
            nothingUse = false;
        } else {
            this.getView().setVisible(false, PAYSUBJECTLBL);
        }
        //都不是也要展示一个控件，所以是个默认
        if (nothingUse) {
            this.getView().setVisible(true, TIPLBL);
        } else {
            this.getView().setVisible(false, TIPLBL);
        }
    }

    /**
     * Sorts change records by chgindex, highest first, and writes the collection back. Example:
     * indexes 1, 3, 2 become 3, 2, 1.
     */
    private void buildSort() {
        DynamicObject dyn = this.getModel().getDataEntity();
        if (!Objects.isNull(dyn)) {
            DynamicObjectCollection entryDys = dyn.getDynamicObjectCollection("entryentity");
            entryDys.sort((o1, o2) -> o2.getInt("chgindex") - o1.getInt("chgindex"));
            dyn.set("entryentity",entryDys);
        }
    }

    /**
     * 点击变更记录链接事件
     */
    private void showVrInfViewData() {
        // Opens the change-record detail in a new main tab. It uses the grid's current row for the
        // primary key and passes that row's change description as a custom parameter.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hbss_lawentityvrinf");
        //设置打开页面的类型
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //获取分录实体对象
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        // Relies on the clicked row being the grid's current row when the hyperlink event fires.
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject currEntryEntity = entryEntities.get(entryCurrentRowIndex);
        //设置外部单据id
        showParameter.setPkId(currEntryEntity.getPkValue());
        //将分录实体对象的变更描述传递到弹出界面，进行绑定展示
        showParameter.setCustomParam("description", currEntryEntity.get("chgdescription").toString());
        //弹出界面
        this.getView().showForm(showParameter);
    }

    /**
     * 打开法人变更界面
     */
    private void openChgView() {
        // Opens the change form in edit mode for this record with the change flag set. It passes
        // the current values as custom parameters under the keys that autoSelectType and
        // handleOrgInfo read back as originals. The close callback triggers the refresh in
        // closedCallBack.
        DynamicObject currEntity = this.getModel().getDataEntity();

        BaseShowParameter showParam = new BaseShowParameter();
        showParam.setFormId("hbss_lawentitychg");
        //设置打开页面的类型
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        //设置变更页面和编辑页面的关联单据id，在关闭变更页面后，驱动变更页面进行刷新操作
        showParam.setPkId(currEntity.getPkValue());
        // Edit status matters because handleChgDesc and handlePagePanel branch on status.
        showParam.setStatus(OperationStatus.EDIT);
        //设置变更页面的变更信息标识,让变更页面隐藏页签显示，恢复默认模式
        showParam.setCustomParam(SHOWCHGFLAG, SHOWCHGFLAG_YES);
        //往弹出变更信息页面传递法人名称参数作为变量绑定显示
        showParam.setCustomParam("name", currEntity.getString("name"));
        showParam.setCustomParam(FIRMNAME, currEntity.getString(FIRMNAME));
        //往弹出变更信息页面传递法人类型参数作为变量绑定显示
        showParam.setCustomParam(ENTITYTYPE, currEntity.get("entitytype"));
        // 往弹出变更信息页面传递法人持股属性参数作为变量绑定显示
        showParam.setCustomParam("propctl", currEntity.get("propctl"));
        // 往弹出变更信息页面传递法人经营状态参数作为变量绑定显示
        showParam.setCustomParam("oprsts", currEntity.get("oprsts"));
        //往弹出变更信息页面传递法人变更描述参数作为变量绑定显示
        showParam.setCustomParam("description", currEntity.getString("description"));
        // Org id, registered address and office address are passed only when an org is linked.
        // Without one, those originals read as null in the change form.
        DynamicObject adminOrg = (DynamicObject) currEntity.get(ADMINORG);
        if (null != adminOrg) {
            // 往弹出变更信息页面传递组织参数作为变量绑定显示
            showParam.setCustomParam(ADMINORG, adminOrg.getPkValue());
            //往弹出变更信息页面传递法人注册地址参数作为变量绑定显示
            showParam.setCustomParam(ADDRESS, currEntity.get(ADDRESS));
            //往弹出变更信息页面传递法人办公地址参数作为变量绑定显示
            showParam.setCustomParam("faddress", adminOrg.getString("faddress"));
        }
        //设置变更页面关闭回调标识
        showParam.setCloseCallBack(new CloseCallBack(this, "reflashPararentData"));
        //弹出变更信息界面
        this.getView().showForm(showParam);
    }
    //初始化变更的主信息页签
    private void handleChgDesc(String showChgFlag) {
        // Change mode shows the change panel and requires the reason and description, then clears
        // both. It unlocks the main fields, locks the number, and allows org-detail edits only
        // when no org is linked.
        if (StringUtils.isNotEmpty(showChgFlag) && showChgFlag.equals(SHOWCHGFLAG_YES)) {
            // Org detail fields can be edited only when the record has no linked org, since linked
            // values come from that org.
            boolean canModOrgDetail = false;
            // 是否关联组织
            DynamicObject adminOrg = (DynamicObject) this.getModel().getValue(ADMINORG);
            // 未关联组织的法人
            if(Objects.isNull(adminOrg)){
                canModOrgDetail = true;
                this.getView().setEnable(true, FS_ORGINFO);
            }else{
                this.getView().setEnable(false, FS_ORGINFO);
            }
            //变更信息页面（弹出）
            this.getView().setVisible(true, FLEX_CHGDESC);
            //设置变更原因、变更描述为必录
            MulComboEdit typeEdit = this.getView().getControl(TYPE);
            typeEdit.setMustInput(Boolean.TRUE);
            TextEdit descEdit = this.getView().getControl(DESC);
            descEdit.setMustInput(Boolean.TRUE);

            //清空变更原因、变更描述的录入信息
            this.getModel().setValue(TYPE, null);
            this.getModel().setValue(DESC, null);
            this.getModel().setDataChanged(false);

            // 设置字段可编辑，编码不可编辑
            this.getView().setEnable(true, "name");
            this.getView().setEnable(true, LawEntityEditPlugin.ENTITYTYPE);
            this.getView().setEnable(true, LawEntityEditPlugin.PROPCTL);
            this.getView().setEnable(true, LawEntityEditPlugin.OPRSTS);
            this.getView().setEnable(true, "description");
            this.getView().setEnable(true, LawEntityEditPlugin.ADMINORG);
            // The number stays locked because a change may not alter the record's code.
            this.getView().setEnable(false, "number");

            // 未关联组织法人变更页面
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.UNIFORMSOCIALCREDITCODE);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.FIRMNAME);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.REPRESENTATIVE);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.ESTABLISHMENTDATE);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.BUSINESSTERM);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.PHONE);
            this.getView().setEnable(canModOrgDetail, LawEntityEditPlugin.ADDRESS);

        } else {
            // Normal mode: reason and description are optional, and field locking depends on the
            // form status.
            MulComboEdit typeEdit = this.getView().getControl(TYPE);
            typeEdit.setMustInput(Boolean.FALSE);
            TextEdit descEdit = this.getView().getControl(DESC);
            descEdit.setMustInput(Boolean.FALSE);
            //基本信息页面（主页面）
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            //新建状态下 ，经营状态不可编辑
            if (status == OperationStatus.ADDNEW) {
                this.getView().setEnable(false, OPRSTS);
            } else if (status == OperationStatus.EDIT) {
                //编辑状态，基本信息页签里的字段不可编辑，只能通过变更信息修改
                this.getView().setEnable(false, FS_BASEINFO);
                this.getView().setEnable(false, PROPCTL);
                this.getView().setEnable(false, FS_ORGINFO);
            }
            this.getView().setVisible(Boolean.FALSE, FLEX_CHGDESC);
        }
    }

    /**
     * Internal type forces the sync-create option off and locks it. Any other type unlocks it but
     * keeps its current value.
     */
    private void handleSyncAddSignComp(String entityType) {
        if (StringUtils.equals(ENTITYTYPE_3, entityType)) {
            this.getModel().setValue("syncaddsigncomp",false);
            this.getView().setEnable(false,"syncaddsigncomp");
        } else {
            this.getView().setEnable(true,"syncaddsigncomp");
        }
    }

    //处理持股属性
    private void handlePropCtl(String entityType) {
        // Internal type hides shareholding and makes it optional; every other type, including
        // null, shows it and makes it required.
        MulComboEdit mulEdit = this.getView().getControl(PROPCTL);
        //选择内部组织时，隐藏持股属性控制页签，并且设置为非必填
        if (StringUtils.equals(ENTITYTYPE_3, entityType)) {
            this.getView().setVisible(Boolean.FALSE, PROPCTL);
            mulEdit.setMustInput(Boolean.FALSE);
        } else {
            this.getView().setVisible(Boolean.TRUE, PROPCTL);
            mulEdit.setMustInput(Boolean.TRUE);
        }

    }

    //处理承租方式--根据类型，控制承租方式
    private void handleOrgInfo(String entityType) {
        // Shows org info for non-internal types, requiring adminorg only when association is on.
        // In change mode it reloads the original org when the type returns to its original value,
        // and clears org fields otherwise. Example: original type "1" with org 100 switched to "2"
        // clears the fields; switched back to "1" reloads org 100.
        BasedataEdit bdEdit =  this.getView().getControl(ADMINORG);
        boolean isInternal = StringUtils.equals(ENTITYTYPE_3, entityType);
        boolean assocOrg = LawEntityServiceHelper.queryAssocOrg();
        //选择内部组织时，隐藏组织信息控制页签，并且设置为非必填
        if(isInternal){
            this.getView().setVisible(Boolean.FALSE,FS_ORGINFO);
            bdEdit.setMustInput(Boolean.FALSE);
        }else{
            this.getView().setVisible(Boolean.TRUE,FS_ORGINFO);
            // Lookup is required only when association is on, matching afterBindData.
            bdEdit.setMustInput(assocOrg);
        }
       //在组织详情变更过程中触发
        if (null != this.getView().getFormShowParameter().getCustomParam("showChgFlag")) {
            this.getView().setVisible(false, CHGRD);
            String dbEntityType = this.getView().getFormShowParameter().getCustomParam(ENTITYTYPE);
            //变更过程中，返回原始类型，带出原始的组织信息
            if(StringUtils.equals(entityType, dbEntityType)){
                Object adminOrgId = this.getView().getFormShowParameter().getCustomParam(ADMINORG);
                if(null != adminOrgId){
                    HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper(BOS_ORG);
                    // The org is read fresh by id, so its details come from storage rather than
                    // the opener's parameters.
                    DynamicObject adminOrg = bosOrgHelper.queryOne(adminOrgId);
                    this.showAdminOrgInfo(adminOrg);
                }
            }else{
                DynamicObject newAdminOrg = (DynamicObject)this.getModel().getValue(ADMINORG);
                if(null != newAdminOrg){
                    // Clears only when an org is set, so the cascade of clearing fields is skipped
                    // if there is nothing to clear.
                    this.clearAdminOrgInfo();
                }
            }
        }else{
            // In normal mode a new record always starts with empty org fields.
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            //新建状态下, 承租方式无数据。
            if (status == OperationStatus.ADDNEW) {
                this.clearAdminOrgInfo();
            }
        }
    }

    //清空组织信息字段值
    private void clearAdminOrgInfo() {
        //清空字段数据
        this.getModel().setValue(ADMINORG, null);
        // Clears adminorg and the same eight derived fields that showAdminOrgInfo fills, so no
        // value from a previous org is left.
        this.getModel().setValue(UNIFORMSOCIALCREDITCODE, null);
        this.getModel().setValue(FIRMNAME, null);
        this.getModel().setValue(REPRESENTATIVE, null);
        this.getModel().setValue(ESTABLISHMENTDATE, null);
        this.getModel().setValue(STARTDATE, null);
        this.getModel().setValue(ENDDATE, null);
        this.getModel().setValue(PHONE, null);
        this.getModel().setValue(ADDRESS, null);
    }

    //展示组织信息字段值
    private void showAdminOrgInfo(DynamicObject adminOrg) {
        // A null org is ignored. Otherwise it copies fields, mapping ffirmname to firmname,
        // frepresentative to representative, establishmentdate to both establishmentdate and
        // startdate, businessterm to enddate, and faddress to address.
        if(null != adminOrg){
            this.getModel().setValue(ADMINORG, adminOrg.getPkValue());
            this.getModel().setValue(UNIFORMSOCIALCREDITCODE, adminOrg.get("uniformsocialcreditcode"));
            this.getModel().setValue(FIRMNAME, adminOrg.get("ffirmname"));
            this.getModel().setValue(REPRESENTATIVE, adminOrg.get("frepresentative"));
            this.getModel().setValue(ESTABLISHMENTDATE, adminOrg.get("establishmentdate"));
            this.getModel().setValue(STARTDATE, adminOrg.get("establishmentdate"));
            this.getModel().setValue(ENDDATE, adminOrg.get("businessterm"));
            this.getModel().setValue(PHONE, adminOrg.get("phone"));
            this.getModel().setValue(ADDRESS, adminOrg.getString("faddress"));
        }

    }

    //复选框某选项变更，【变更原因】字段自动勾选或清除
    private void autoSelectType(String chgProp) {
        // Starts from the current reason codes and ends by writing the result back to the type
        // field, even when no tracked property changed.
        String mulType = (String) this.getModel().getValue(TYPE);

        //获取弹出变更页面的变量参数
        FormShowParameter param = this.getView().getFormShowParameter();

        //经营状态变更--动态调整其他数据变更状态
        if (StringUtils.equals(chgProp, OPRSTS)) {
            //状态为注销
            if (OPRSTS_2.equals(this.getModel().getValue(OPRSTS))) {
                // Deregistration replaces all reason codes with ",3,". It restores name, type,
                // shareholding, description and org from the originals, then locks those fields.
                mulType = ",3,";
                this.getModel().setValue("name", param.getCustomParam("name"));//赋值原先名称
                this.getModel().setValue(ENTITYTYPE, param.getCustomParam(ENTITYTYPE));//赋值原先类型
                this.getModel().setValue("propctl", param.getCustomParam("propctl"));//赋值原先持股属性
                this.getModel().setValue("description", param.getCustomParam("description"));//赋值原先法人变更描述
                //注销法人时，注销与其关联的组织信息
                Object adminOrgId = param.getCustomParam(ADMINORG);
                if(null != adminOrgId){
                    // Restores the originally linked org id, or clears the org when the original
                    // had none.
                    this.getModel().setValue(ADMINORG, adminOrgId);//赋值原先关联的组织id
                }else{
                    this.getModel().setValue(ADMINORG, null);//未关联组织，为空
                }
                //禁止编辑相关字段
                this.getView().setEnable(false, "name");
                this.getView().setEnable(false, ENTITYTYPE);
                this.getView().setEnable(false, PROPCTL);
                this.getView().setEnable(false, "description");
                this.getView().setEnable(false, ADMINORG);

            } else if (OPRSTS_1.equals(this.getModel().getValue(OPRSTS))) {//状态为正常，放开不可编辑的字段
                // Returning to normal status clears all reason codes and unlocks the fields. Any
                // other status value leaves the codes as they were.
                mulType = null;
                //复原来是灰色的字段
                this.getView().setEnable(true, "name");
                this.getView().setEnable(true, ENTITYTYPE);
                this.getView().setEnable(true, PROPCTL);
                this.getView().setEnable(true, "description");
                this.getView().setEnable(true, ADMINORG);
            }
        } else {
            //其他字段变更--自动勾选或清除
            Object oldValue = null;//变更前(参数传递)
            // Both values stay null unless a tracked property matches, so an untracked change
            // leaves the reason codes unchanged.
            Object newValue = null;//变更后(界面)

            // Name and firm name both map to TYPE_1; a difference in either keeps that code
            // ticked.
            if (StringUtils.equals(chgProp, "name")) {
                //若变更字段为法人名称
                oldValue = param.getCustomParam("name");//弹出变更页面的参数传递名称
                newValue = this.getModel().getDataEntity().getString("name");//变更后的名称
                mulType = this.buildMulType(oldValue, newValue, mulType, TYPE_1);
            }
            if (StringUtils.equals(chgProp, FIRMNAME)) {
                //若变更字段为公司名称
                oldValue = param.getCustomParam(FIRMNAME);//弹出变更页面的参数传递名称
                newValue = this.getModel().getDataEntity().getString(FIRMNAME);//变更后的名称
                mulType = this.buildMulType(oldValue, newValue, mulType, TYPE_1);
            } else if (StringUtils.equals(chgProp, ENTITYTYPE)) {
                //若变更字段为法人类型
                oldValue = param.getCustomParam(ENTITYTYPE);//弹出变更页面的参数传递
                // Entity type compares the original parameter with the model value under TYPE_4.
                newValue = this.getModel().getValue(ENTITYTYPE);//变更后的
                mulType = this.buildMulType(oldValue, newValue, mulType, TYPE_4);
            } else if (StringUtils.equals(chgProp, PROPCTL)) {
                //若变更字段为持股属性
                oldValue = param.getCustomParam(PROPCTL);
                newValue = this.getModel().getValue(PROPCTL);
                // The new shareholding value is normalized to sorted order before comparison, so
                // reordered selections compare equal. Example: ",2,1," becomes ",1,2,". The
                // original value is compared as passed.
                if(null != newValue){
                    newValue = mulSelectSort(newValue.toString());
                }
                mulType = this.buildMulType(oldValue, newValue, mulType, TYPE_5);
            } else if (StringUtils.equals(chgProp, ADDRESS)) {
                //若变更字段为注册地址
                oldValue = param.getCustomParam(ADDRESS);
                //如果关联组织未改变，取组织的地址信息
                Object oldAdminOrgId = this.getView().getFormShowParameter().getCustomParam(ADMINORG);
                DynamicObject newAdminOrg = (DynamicObject)this.getModel().getValue(ADMINORG);
                if(null != newAdminOrg){
                    Object newAdminOrgId = newAdminOrg.getPkValue();
                    //组织不同，取地址值改变
                    if(!ObjectUtils.nullSafeEquals(newAdminOrgId,oldAdminOrgId)){
                        newValue = this.getModel().getValue(ADDRESS);
                    }else{
                        //组织相同,地址字段无变更，不影响变更类型
                        newValue = param.getCustomParam("faddress");
                    }
                }
                mulType = this.buildMulType(oldValue, newValue, mulType, TYPE_2);
            }
        }
        this.getModel().setValue(TYPE, mulType);
    }

    //判断是勾选还是移除勾选
    private String buildMulType(Object oldValue, Object newValue, String mulType, String type) {
        // Ticks the code when values differ and unticks it when equal. Example: null plus "2"
        // differing gives ",2,". Adding "5" differing gives ",2,5,". Then "2" equal gives ",5,".
        // Removing the last code leaves ",", which becomes null.
        if (!ObjectUtils.nullSafeEquals(oldValue, newValue)) {//不相同，就勾选
            if (null == mulType) {
                mulType = "," + type + ",";
            } else {
                // contains is a substring test; it is reliable here only because each code is one
                // character.
                if (!mulType.contains(type)) {
                    mulType = mulType + type + ",";
                }
            }
        } else {
            if (null != mulType && mulType.contains(type)) {//相同，并且已经被勾了，就移除勾选
                mulType = mulType.replaceAll(type + ",", "");
            }
        }
        //若全部类型都未选中，置为空
        if (null != mulType && mulType.length() == 1) {
            mulType = null;
        }
        //变更原因类型进行排序
        if (null != mulType) {
            // Sorting keeps the stored string in one order regardless of the order in which codes
            // were ticked.
            mulType = this.mulSelectSort(mulType);
        }
        return mulType;
    }

    /**
     * @param mulSelect 所勾选的字符串
     * @return 排序后的字符串
     */
    private String mulSelectSort(String mulSelect) {
        // Null or empty input is returned unchanged.
        if (StringUtils.isEmpty(mulSelect)) {
            return mulSelect;
        }
        //对类型进行排序
        String[] mulTypeArr = mulSelect.split(",");
        String mulSelectSort = "";
        ArrayList<String> mulTypeList = new ArrayList<>();
        for (int i = 0; i < mulTypeArr.length; i++) {
            if (!mulTypeArr[i].equals("")) {
                mulTypeList.add(mulTypeArr[i]);
            }
        }
        Collections.sort(mulTypeList);
        for (int i = 0; i < mulTypeList.size(); i++) {
            if ("".equals(mulSelectSort)) {
                mulSelectSort = "," + mulTypeList.get(i) + ",";
            } else {
                mulSelectSort = mulSelectSort + mulTypeList.get(i) + ",";
            }
        }
        return mulSelectSort;
    }

}
