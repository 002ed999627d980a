/*
 * Drives the edit form of a performance level record: the level rows in "entryentity", plus
 * optional score-system and ruler-grade mappings that are edited in child forms opened inside
 * containers. The page ids of these child forms are kept as JSON sets in the page cache under
 * "scoremapentitypage" and "rulemapentitypage", and the counters "scopeLevelNumber" and
 * "ruleLevelNumber" cap how many can be opened. Children are built on bind and on button clicks,
 * are validated in beforeItemClick, and have their data copied back into the parent mapping
 * entries in beforeDoOperation. Entry operations on a mapped record first need a confirmation, and
 * the confirm callback re-runs them. History versions are listed in an entry and can be opened
 * read-only.
 */
package kd.hr.hbss.formplugin.web.perflevel;

import com.google.common.base.Joiner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.application.service.PerfLevelApplicationService;
import kd.hr.hbss.bussiness.application.service.TipsApplicationService;
import kd.hr.hbss.bussiness.domain.preflevel.enums.LevelScoreMapEnum;
import kd.hr.hbss.bussiness.domain.preflevel.enums.PerfLevelChangeTypeEnum;
import kd.hr.hbss.formplugin.web.util.HistoryVersionShowUtil;

/**
 * hrmp
 * 绩效等级编辑页面
 */
public class PerfLevelEdit extends HRDataBaseEdit implements HyperLinkClickListener, AfterF7SelectListener {
    /**
     * Entry that lists history versions; each row holds a RECORD_HIS reference, and
     * showVrInfViewData opens the version from that reference.
     */
    private static final String HIS_ENTRY_ENTITY = "hisentryentity";
    /**
     * Custom parameter set on the form opened from a history row; when it is present,
     * afterBindData hides the record panel and the disable/revise buttons and shows "hisversion".
     */
    private static final String IS_VERSION_VIEW = "isVersionView";
    private static final String RECORD_AP = "recordap";
    private static final String BAR_DISABLE = "bar_disable";
    private static final String BAR_REVISE = "bar_revise";
    private static final String CONFIRM_CHANGE_NO_AUDIT = "confirmchangenoaudit";
    private static final String RECORD_HIS = "recordhis";
    private static final String REC_HIS_VERSION = "rechisversion";
    private static final String SCORE_MAP_SHOW = "scoremapshow";
    private static final String RULE_MAP_SHOW = "rulemapshow";
    /**
     * 绩效等级与评分分制映射
     */
    private static final String HBSS_LEVEL_SCORE_MAP = "hbss_levelscoremap";
    /**
     * 绩效等级与标尺等级映射
     */
    private static final String HBSS_RULE_GRADE_MAP = "hbss_rulegrademap";
    private static final String SCORE_MAP_ADD_AP = "scoremapaddap";
    private static final String SCORE_MAP_ADD = "scoremapadd";
    private static final String RULER_MAP_ADD_AP = "rulermapaddap";
    private static final String ADVCONTOOL_BAR_AP = "advcontoolbarap";
    private static final String RULER_MAP_ADD = "rulermapadd";
    /**
     * 编辑页保存按钮
     */
    private static final String BAR_SAVE = "bar_save";
    /**
     * 提交变更按钮(从“新增变更”按钮进入)
     */
    private static final String OPEN_INSERT_DATA_PAGE = "open_insert_data_page";
    /**
     * Custom parameter that, when equal to OPEN_INSERT_DATA_PAGE, puts the page in change mode:
     * showChangeAp shows the change panel and setChangeType records which kinds of field were
     * edited.
     */
    private static final String HIS_ACTION = "his_action";

    /**
     * Set to "true" by confirmCallBack after the user accepts an entry operation; nothing in this
     * class removes it, so later entry operations on the same page are not asked about again.
     */
    private static final String SHOW_CONFIRM_FLAG = "show_confirm_flag";

    /**
     * Custom parameter which, together with a discarded data status, makes hideHisVersionEdit lock
     * the whole page.
     */
    private static final String HIS_MODIFY_FROM_LINK = "his_modify_from_Link";
    /**
     * Instance field (not static) holding the tips service that initTips reads hover text from.
     */
    TipsApplicationService TIPS_APPLICATION_SERVICE = TipsApplicationService.getInstance();
    /**
     * Keys of the map passed to buildShowAp and showFlexPanelAp: container key, child form id, and
     * the page-cache key of that child kind's page-id set.
     */
    private static final String AP_KEY = "apKey";
    private static final String FORM_ID = "formId";
    private static final String CACHE_KEY = "cacheKey";
    /**
     * Present only in maps built by showChildPage for stored rows; on a referenced record opened
     * for revise, it makes showFlexPanelAp open that child read-only, while children added later
     * by button stay editable.
     */
    private static final String IS_INIT = "is_init";
    /**
     * 数据状态：作废
     */
    private static final String DATA_STATUS_DISCARDED = "-3";
    /**
     * 绩效等级与评分分制映射页面的计数上限
     */
    private static final Integer SCORE_MAP_LIMIT = 6;
    /**
     * 绩效等级与标尺等级映射页面的计数上限
     */
    private static final Integer RULER_MAP_LIMIT = 2;
    /**
     * 等级配置最多可配置7条
     */
    private static final Integer MAX_ENTRY_VALUE = 6;
    /**
     * 确认控制
     */
    private static final String ENTRY_OPREATION_CONFIROM_KEY = "entryopreationconfironkey";
    /**
     * 等级操作
     */
    private static final Set<String> ENTRY_OPERATION = new HashSet<String>() {
        private static final long serialVersionUID = 1858498411038432034L;

        {
            add("newentry");
            add("deleteentry");
            add("moveentryup");
            add("moveentrydown");
        }
    };
    /**
     * 关键字段改变状态
     */
    private static final Set<String> CHANGE_DATE_OPERATION = new HashSet<String>() {
        private static final long serialVersionUID = -1890267296717784398L;

        {
            add("save");
            add("confirmchange");
            add("saveandnew");
            add("submit");
        }
    };

    /**
     * Panel holding "changetype" and "changedescription"; it is shown in edit and change modes and
     * hidden again after a successful save.
     */
    private static final String CHANGE_AP = "changeap";

    /**
     * 绩效等级编辑日志
     */
    private static final Log LOGGER = LogFactory.getLog(PerfLevelEdit.class);


    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only the version-link column of the history entry opens a version; clicks on other
        // hyperlink fields are ignored.
        if (HRStringUtils.equals(REC_HIS_VERSION, hyperLinkClickEvent.getFieldName())) {
            showVrInfViewData();
        }
    }


    /**
     * Opens the version referenced by the history entry's current row in a new main tab,
     * read-only, and passes IS_VERSION_VIEW so the opened form hides its editing panels; this
     * relies on the clicked row being the entry's current row.
     */
    private void showVrInfViewData() {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hbss_perflevel");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        DynamicObjectCollection entryEntities = getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection(HIS_ENTRY_ENTITY);
        int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(HIS_ENTRY_ENTITY);
        DynamicObject currEntryEntity = entryEntities.get(entryCurrentRowIndex);
        showParameter.setPkId(currEntryEntity.getDynamicObject(RECORD_HIS).getLong("id"));
        showParameter.setStatus(OperationStatus.VIEW);
        //设置是查看历史版本的标示
        showParameter.setCustomParam(IS_VERSION_VIEW, Boolean.TRUE);
        showParameter.setCaption(ResManager.loadKDString("绩效等级历史版本查看", "PerfLevelEdit_1", "hrmp-hbss-formplugin", new Object[0]));
        getView().showForm(showParameter);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        IFormView iFormView = this.getView();
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        // "pageStatus" is a lowercase status name kept in the page cache; comparisons use
        // equalsIgnoreCase so that it matches OperationStatus names.
        String pageStatus = this.getView().getPageCache().get("pageStatus");
        // The history entry is rebuilt from every version that shares this record's "boid", on
        // every bind.
        DynamicObject[] hisVersions = PerfLevelApplicationService.getInstance().getHisPerfLevel(getModel().getDataEntity().getLong("boid"));
        HistoryVersionShowUtil.initInsEntry(hisVersions, (AbstractFormDataModel) this.getModel(), getView(), true);
        //查看的状态
        if (HRStringUtils.equalsIgnoreCase(OperationStatus.VIEW.toString(), pageStatus)) {
            iFormView.setVisible(Boolean.FALSE, CHANGE_AP);
        }
        //编辑的状态
        if (HRStringUtils.equalsIgnoreCase(OperationStatus.EDIT.toString(), pageStatus)) {
            //变更原因设置成必录项
            TextEdit textEdit = this.getControl("changedescription");
            textEdit.setMustInput(Boolean.TRUE);
            this.getView().updateView("changedescription");
            // Unless the status is "A", a new change starts blank: ",," is the empty form of the
            // comma-wrapped multi-select value that setChangeType writes.
            if (!"A".equals(this.getModel().getDataEntity().get("status"))) {
                iFormView.getModel().setValue("changetype", ",,");
                iFormView.getModel().setValue("changedescription", null);
            }
            iFormView.setVisible(Boolean.FALSE, "bar_changesave");
            iFormView.setVisible(Boolean.TRUE, CHANGE_AP);
        }
        if (!HRObjectUtils.isEmpty(formShowParameter.getCustomParam(IS_VERSION_VIEW))) {
            iFormView.setVisible(Boolean.FALSE, RECORD_AP, BAR_DISABLE, BAR_REVISE);
            iFormView.setVisible(Boolean.TRUE, "hisversion");
        }
        iFormView.setVisible(Boolean.FALSE, "bsed");
        iFormView.setVisible(Boolean.FALSE, "bsled");
        // hideHisVersionEdit may switch "pageStatus" to view before showChildPage runs, so
        // children built next open read-only through getPageStatus.
        hideHisVersionEdit(formShowParameter);
        showChildPage();
        showChangeAp();
        //从修订页面进入,且有引用
        if (this.isFromRevise() && this.checkPerfLevelRef()) {
            iFormView.setEnable(Boolean.FALSE, "fs_baseinfo", "advconap");
            iFormView.setVisible(Boolean.FALSE, ADVCONTOOL_BAR_AP, SCORE_MAP_ADD_AP);
            //判断是否被绩效等级与标尺等级映射已有影响
            if (getModel().getDataEntity().getBoolean("isrulemap")) {
                iFormView.setEnable(Boolean.FALSE, "isrulemap");
            }
            iFormView.setEnable(Boolean.FALSE, "isscoremap");
        }
        initTips("flexpanelap2");
        initTips("flexpanelap3");
        // Bind-time setValue calls above, such as resetting changetype, would otherwise leave the
        // form marked as modified.
        iFormView.getModel().setDataChanged(Boolean.FALSE);
    }

    /**
     * 填充气泡文案
     * @param key
     */
    private void initTips(String key) {
        // Only the first tip text returned for the panel key is used; an empty or null list leaves
        // the panel metadata unchanged.
        List<String> tips = TIPS_APPLICATION_SERVICE.getTips("hbss_perflevel", key);
        if (!ObjectUtils.isEmpty(tips) && tips.size() > 0) {
            Map<String, Object> textProps = new HashMap<>(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tips.get(0)));
            textProps.put("tips", textTips);
            getView().updateControlMetadata(key, textProps);
        }

    }

    /**
     * isFromRevise
     *
     * @return Boolean
     */
    private boolean isFromRevise() {
        // True only when the opener passed the custom parameter "fromPage" with the value
        // "revise".
        String fromPage = this.getView().getFormShowParameter().getCustomParam("fromPage");
        return HRStringUtils.equals(fromPage, "revise");
    }

    /**
     * hideHisVersionEdit
     * 历史版本隐藏按钮和工具条
     *
     * @param formShowParameter 参数
     */
    private void hideHisVersionEdit(FormShowParameter formShowParameter) {
        // Locking applies only when the page was opened from a history link and datastatus is
        // DATA_STATUS_DISCARDED; pageStatus is then cached as "view", which getPageStatus reads to
        // open every child read-only.
        String dataStatus = getView().getModel().getDataEntity().getString("datastatus");
        Boolean hisLink = formShowParameter.getCustomParam(HIS_MODIFY_FROM_LINK);
        if (HRObjectUtils.equals(hisLink, Boolean.TRUE) && HRStringUtils.equals(dataStatus, DATA_STATUS_DISCARDED)) {
            this.getView().getPageCache().put("pageStatus", OperationStatus.VIEW.toString().toLowerCase());
            this.getView().setEnable(Boolean.FALSE, "name", "description", "entryentity", "isscoremap", "isrulemap");
            this.getView().setVisible(Boolean.FALSE, ADVCONTOOL_BAR_AP, SCORE_MAP_ADD_AP, RULER_MAP_ADD_AP, BAR_SAVE);
        }
    }

    /**
     * 根据数据模型显示绩效等级与评分分制映射、绩效等级与标尺等级映射子页面
     */
    private void showChildPage() {
        //重置标尺映射记数
        getPageCache().put("ruleLevelNumber", null);
        getPageCache().put("scopeLevelNumber", null);
        // 关闭绩效等级与评分分制映射子页面
        this.closeChildPageEntry("scoremapentitypage");
        this.closeChildPageEntry("rulemapentitypage");
        IDataModel dataModel = this.getModel();
        // 如果是绩效等级与评分分制映射
        if (dataModel.getDataEntity().getBoolean("isscoremap")) {
            DynamicObjectCollection dynamicObjectCollection = dataModel.getEntryEntity("scoremapentryentity");
            // One child is built per stored mapping row; the row index is passed as a string so
            // the child can pick its row and getPageIdList can restore that order on revise.
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                Map<String, String> fromMap = new HashMap<>(16);
                fromMap.put(AP_KEY, SCORE_MAP_SHOW);
                fromMap.put(FORM_ID, HBSS_LEVEL_SCORE_MAP);
                fromMap.put(CACHE_KEY, "scoremapentitypage");
                fromMap.put(IS_INIT, Boolean.TRUE.toString());
                // 绩效等级与评分分制映射
                this.buildShowAp(fromMap, String.valueOf(index), "scopeLevelNumber", false);
            }
        }
        // 如果是绩效等级与标尺等级映射
        if (dataModel.getDataEntity().getBoolean("isrulemap")) {
            DynamicObjectCollection dynamicObjectCollection = dataModel.getEntryEntity("rulemapentryentity");
            for (int index = 0; index < dynamicObjectCollection.size(); index++) {
                Map<String, String> fromMap = new HashMap<>(16);
                fromMap.put(AP_KEY, RULE_MAP_SHOW);
                fromMap.put(FORM_ID, HBSS_RULE_GRADE_MAP);
                fromMap.put(CACHE_KEY, "rulemapentitypage");
                fromMap.put(IS_INIT, Boolean.TRUE.toString());
                // 绩效等级与标尺等级映射
                this.buildShowAp(fromMap, String.valueOf(index), "ruleLevelNumber", dynamicObjectCollection.get(index).getBoolean("isrelrulegrade"));
            }
        }
    }


    /***
     * buildShowAp
     * 添加单个子界面
     * @param formMap        formMap
     * @param index          index
     * @param numKey         numKey
     * @param relRuleGradeFlag relRuleGradeFlag
     */
    @SuppressWarnings("unchecked")
    private void buildShowAp(Map<String, String> formMap, String index, String numKey, Boolean relRuleGradeFlag) {
        // A row linked to a ruler grade disables isrulemap so the ruler mapping cannot be switched
        // off from this page.
        if (relRuleGradeFlag) {
            this.getView().setEnable(Boolean.FALSE, "isrulemap");
        }
        String apKey = formMap.get(AP_KEY);
        Container contentAp = this.getControl(apKey);
        List<Map<String, Object>> controls = new ArrayList<>();
        FlexPanelAp cardAp = new HRFlexPanelAp.Builder(apKey + DBServiceHelper.genStringId()).build();
        Map<String, Object> control = cardAp.createControl();
        controls.add(control);
        if (this.showFlexPanelAp(formMap, cardAp, index, numKey, relRuleGradeFlag)) {
            contentAp.addControls(controls);
        }
    }

    /**
     * @param formMap        formMap
     * @param cardAp         cardAp
     * @param index          index
     * @param numKey         key
     * @param relRuleGradeFlag 是否关联标尺
     * @return boolean 是否通过计数校验
     */
    private boolean showFlexPanelAp(Map<String, String> formMap, FlexPanelAp cardAp, String index,
                                    String numKey, Boolean relRuleGradeFlag) {
        // The child gets the parent's status from getPageStatus; on a referenced record opened for
        // revise, children built from stored rows (IS_INIT set) are forced to view.
        String formId = formMap.get(FORM_ID);
        String cacheKey = formMap.get(CACHE_KEY);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        // 设置子页面变更 状态为主页面变更状态
        showParameter.setStatus(this.getPageStatus());
        // 设置子页面变更 状态
        if (this.isFromRevise() && !ObjectUtils.isEmpty(formMap.get(IS_INIT)) && checkPerfLevelRef()) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(cardAp.getKey());
        showParameter.setCustomParam("parentId", this.getView().getPageId());
        showParameter.setCustomParam("index", index);
        // Once createRuleMapRel has cached "isrelrulegrade" as "true", every child opened later on
        // this page is told it is linked to a ruler grade.
        if (HRStringUtils.equals("true", this.getView().getPageCache().get("isrelrulegrade"))) {
            showParameter.setCustomParam("isrelrulegrade", Boolean.TRUE);
        } else {
            showParameter.setCustomParam("isrelrulegrade", Boolean.FALSE);
        }
        Set<String> pageIdSet = HRStringUtils.isNotEmpty(this.getPageCache().get(cacheKey)) ?
                SerializationUtils.fromJsonString(this.getPageCache().get(cacheKey), Set.class) : new HashSet<>();
        String numStr = this.getPageCache().get(numKey);
        // A missing or empty counter counts as 0.
        int num = HRStringUtils.isNotEmpty(numStr) ? Integer.parseInt(numStr) : 0;
        // Example: with "scopeLevelNumber" at "7", a tip is shown and false is returned, so
        // buildShowAp adds no panel and the counter stays 7.
        if (HRStringUtils.equals(HBSS_LEVEL_SCORE_MAP, formId) && num > SCORE_MAP_LIMIT) {
            this.getView().showTipNotification(ResManager.loadKDString("绩效等级与分制映射最多7个。", "PerfLevelEdit_2",
                    "hrmp-hbss-formplugin", new Object[0]));
            return false;
        }
        // Linked children (relRuleGradeFlag true) are exempt from the ruler-map limit, so
        // createRuleMapRel can open one per ruler grade.
        if (HRStringUtils.equals(HBSS_RULE_GRADE_MAP, formId) && num > RULER_MAP_LIMIT && !relRuleGradeFlag) {
            this.getView().showTipNotification(ResManager.loadKDString("标尺等级映射已达到最大限制，无法再增加。",
                    "PerfLevelEdit_0", "hrmp-hbss-formplugin", new Object[0]));
            return false;
        }
        // 等级配置少于2条时不打开子页面
        if (this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").size() < 2) {
            return false;
        }
        // The counter is raised only after every check has passed, for example from an absent
        // value (0) to "1".
        num += 1;
        //null不让放
        if (HRStringUtils.isNotEmpty(numKey)) {
            this.getPageCache().put(numKey, String.valueOf(num));
        }

        // The shown page's id goes into the cached set, so validation, copy-back, reload, status
        // updates and closing can find this child later.
        this.getView().showForm(showParameter);
        pageIdSet.add(showParameter.getPageId());
        this.getPageCache().put(cacheKey, SerializationUtils.toJsonString(pageIdSet));
        return true;
    }

    /**
     * 检测绩效等级是否被引用
     */
    private boolean checkPerfLevelRef() {
        BasedataEntityType entityType = (BasedataEntityType) this.getModel().getDataEntityType();
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        checker.setDraftValidReference(true);
        BaseDataCheckRefrenceResult checkResult = checker.checkRef(entityType, this.getModel().getDataEntity().getLong("id"));
        return checkResult.isRefence();
    }

    /**
     * setChildPageStatus
     *
     * @param iFormView iFormView
     */
    private void setChildPageStatus(IFormView iFormView) {
        iFormView.setStatus(this.getPageStatus());
        iFormView.updateView();
        this.getView().sendFormAction(iFormView);
    }

    /**
     * getPageStatus
     *
     * @return OperationStatus
     */
    private OperationStatus getPageStatus() {
        String pageStatus = this.getView().getPageCache().get("pageStatus");
        DynamicObject dynamicObject = this.getModel().getDataEntity();
        boolean isView = HRStringUtils.equals("B", dynamicObject.getString("status")) ||
                (HRStringUtils.equals("C", dynamicObject.getString("status")) ||
                        HRStringUtils.equals("0", dynamicObject.getString("enable")) ||
                        HRStringUtils.equalsIgnoreCase(OperationStatus.VIEW.toString(), pageStatus));
        if (isView) {
            return OperationStatus.VIEW;
        }
        return OperationStatus.EDIT;
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        switch (source.getKey()) {
            // 绩效等级与评分分制映射
            case SCORE_MAP_ADD_AP:
            case SCORE_MAP_ADD:
                this.addScoreMap();
                break;
            // 绩效等级与标尺等级映射
            case RULER_MAP_ADD_AP:
            case RULER_MAP_ADD:
                this.addRuleMap();
                break;
            default:
                break;
        }
    }

    /**
     * addScoreMap
     * 添加绩效等级与评分分制映射
     */
    private void addScoreMap() {
        Map<String, String> fromMap = new HashMap<>(16);
        fromMap.put(AP_KEY, SCORE_MAP_SHOW);
        fromMap.put(FORM_ID, HBSS_LEVEL_SCORE_MAP);
        fromMap.put(CACHE_KEY, "scoremapentitypage");
        this.buildShowAp(fromMap, null, "scopeLevelNumber", false);
    }

    /**
     * addRuleMap
     */
    private void addRuleMap() {
        // Same as addScoreMap for the ruler-grade child; it counts against RULER_MAP_LIMIT because
        // the flag passed is false.
        Map<String, String> fromMap = new HashMap<>(16);
        fromMap.put(AP_KEY, RULE_MAP_SHOW);
        fromMap.put(FORM_ID, HBSS_RULE_GRADE_MAP);
        fromMap.put(CACHE_KEY, "rulemapentitypage");
        this.buildShowAp(fromMap, null, "ruleLevelNumber", false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            // 绩效等级与评分分制选中时，增加或隐藏“绩效等级与评分分制映射”块
            case "isscoremap":
                // 绩效等级与标尺等级映射选中时，增加或隐藏“绩效等级与标尺等级映射”块
            case "isrulemap":
                this.checkLevelConfig(args);
                break;
            // 绩效关系变更
            case "levelname":
                //校验
                this.checkRepeat(args);
                this.updateChildPageEntry("scoremapentitypage");
                this.updateChildPageEntry("rulemapentitypage");
                break;
            default:
                break;
        }
        this.setChangeType(fieldKey);
    }

    /**
     * 设置变更类型
     *
     * @param propertyName
     */
    private void setChangeType(String propertyName) {
        String hisAction = this.getView().getFormShowParameter().getCustomParam(HIS_ACTION);
        // 单个字段更新记录
        if (HRStringUtils.equals(OPEN_INSERT_DATA_PAGE, hisAction)) {
            // 变更类型为逗号分隔的多选值
            Set<String> changeType = new HashSet<>(16);
            // 获取原值
            String oldType = this.getModel().getDataEntity().getString("changetype");
            String[] values = oldType.split(",");
            for (String value : values) {
                if (HRStringUtils.isNotEmpty(value)) {
                    changeType.add(value);
                }
            }
            this.addChangeType(propertyName, changeType);
            // Nothing is written when the set stays empty, for example when an unmapped field
            // changes and changetype is still ",,".
            if (!HRObjectUtils.isEmpty(changeType) && changeType.size() > 0) {
                TreeSet<String> set = new TreeSet<>(changeType);
                this.getModel().setValue("changetype", ',' + Joiner.on(",").join(set) + ',');
            }
        }
    }

    /**
     * Maps edited fields to change categories; base fields, level-row fields and each mapping
     * checkbox have their own category, and other fields add nothing.
     */
    private void addChangeType(String propertyName, Set<String> changeType) {
        switch (propertyName) {
            case "name":
            case "description":
            case "bsed":
            case "bsled":
                changeType.add(PerfLevelChangeTypeEnum.BASE_CHANGE.getChangeType());
                break;
            case "levelname":
            case "leveldescription":
                changeType.add(PerfLevelChangeTypeEnum.CONFIG_CHANGE.getChangeType());
                break;
            case "isscoremap":
                changeType.add(PerfLevelChangeTypeEnum.LEVEL_SCORE_CHANGE.getChangeType());
                break;
            case "isrulemap":
                changeType.add(PerfLevelChangeTypeEnum.LEVEL_RULE_CHANGE.getChangeType());
                break;
            default:
                break;
        }
    }

    /***
     * 关闭子页面并删除变量
     *
     * @param key key
     */
    private void closeChildPageEntry(String key) {
        IPageCache pageCache = this.getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get(key))) {
            return;
        }
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get(key), Set.class);
        try {
            for (String pageId : pageIdSet) {
                IFormView iFormView = this.getView().getView(pageId);
                if (HRObjectUtils.isEmpty(iFormView)) {
                    continue;
                }
                iFormView.close();
                this.getView().sendFormAction(iFormView);
            }
        } catch (KDException kdException) {
            LOGGER.warn("update closeChildPageEntry:error", kdException);
        }
        pageCache.remove(key);
    }

    /**
     * pageRelease
     * 关闭页面
     *
     * @param eventObject eventObject
     */
    @Override
    public void pageRelease(EventObject eventObject) {
        this.closeChildPageEntry("scoremapentitypage");
        this.closeChildPageEntry("rulemapentitypage");
    }

    /**
     * updateChildPageEntry
     *
     * @param key key
     */
    private void updateChildPageEntry(String key) {
        IPageCache pageCache = this.getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get(key))) {
            return;
        }
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get(key), Set.class);
        try {
            for (String pageId : pageIdSet) {
                IFormView iFormView = this.getView().getView(pageId);
                if (HRObjectUtils.isEmpty(iFormView)) {
                    continue;
                }
                iFormView.invokeOperation("update");
                this.getView().sendFormAction(iFormView);
            }
        } catch (KDException kdException) {
            LOGGER.warn("update updateChildPageEntry:error", kdException);
        }
    }


    /**
     * checkChildLevelScorePageData
     * 检测评分分制子页面数据
     *
     * @return boolean 是否通过校验
     */
    private boolean checkChildLevelScorePageData() {
        IPageCache pageCache = this.getPageCache();
        // 若有评分分制映射子页面
        if (!HRStringUtils.isEmpty(pageCache.get("scoremapentitypage")) &&
                this.getModel().getDataEntity().getBoolean("isscoremap")) {
            Set<String> pageIdSet = SerializationUtils
                    .fromJsonString(pageCache.get("scoremapentitypage"), Set.class);
            for (String pageId : pageIdSet) {
                // isScoreChildPageInvalid returns true on failure, the opposite of checkRuleChildPage.
                // So true stops the loop here.
                if (isScoreChildPageInvalid(pageId)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * The ruler counterpart of checkChildLevelScorePageData: it checks only with cached ruler
     * children and isrulemap checked, and stops at the first child that fails checkRuleChildPage.
     */
    private boolean checkChildLevelRulePageData() {
        IPageCache pageCache = this.getPageCache();
        if (!HRStringUtils.isEmpty(pageCache.get("rulemapentitypage")) &&
                this.getModel().getDataEntity().getBoolean("isrulemap")) {
            Set<String> pageIdSet = SerializationUtils
                    .fromJsonString(pageCache.get("rulemapentitypage"), Set.class);
            for (String pageId : pageIdSet) {
                if (!checkRuleChildPage(pageId)) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * A ruler child passes when it has a ruler grade, every row has a non-zero "rulegradelevel",
     * and the levels never fall from one row to the next. Example: 1, 2, 2 passes; 2, 1 fails and
     * opens the ruler tip form.
     */
    private boolean checkRuleChildPage(String pageId) {
        IFormView iFormView = this.getView().getView(pageId);
        // When a child view is no longer cached, a tip is shown and false is returned, so saving
        // stops instead of storing an empty mapping row.
        if (HRObjectUtils.isEmpty(iFormView)) {
            this.getView().showTipNotification(ResManager.loadKDString("页面缓存已过期，请重新打开页面。",
                    "PerfLevelEdit_13", "hrmp-hbss-formplugin", new Object[0]));
            return false;
        }
        DynamicObject dynamicObject = iFormView.getModel().getDataEntity();
        if (HRStringUtils.isEmpty(dynamicObject.getString("rulegrade"))) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("“标尺等级”不能为空。", "PerfLevelEdit_3", "hrmp-hbss-formplugin",
                            new Object[0]));
            return false;
        }
        DynamicObjectCollection entryEntities = iFormView.getModel().getEntryEntity("entryentity");
        //每行不能为空,从第二行起与上一行比较
        for (int index = 0; index < entryEntities.size(); index++) {
            int current = entryEntities.get(index).getInt("rulegradelevel");
            if (HRObjectUtils.isEmpty(current) || current == 0) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("“标尺等级”不能为空。", "PerfLevelEdit_3", "hrmp-hbss-formplugin", new Object[0]));
                return false;
            }
            // For the first row Math.max compares the row with itself, so the difference is 0 and
            // only the non-empty check applies.
            int last = entryEntities.get(Math.max(index - 1, 0)).getInt("rulegradelevel");
            //不可下穿
            int differ = current - last;
            if (differ < 0) {
                showRuleCheckTip();
                return false;
            }

        }
        return true;
    }

    /**
     * 标尺下穿提示
     */
    private void showRuleCheckTip() {
        // Opens the ruler tip form as a modal dialog; no callback is registered, so nothing runs
        // when it closes.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbss_rulechecktip");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * Returns true when a score child is invalid: its view is gone or it has no score system. A
     * "levelscoremap" value other than the three enum relations passes without any row checks.
     */
    private boolean isScoreChildPageInvalid(String pageId) {
        IFormView iFormView = this.getView().getView(pageId);
        if (HRObjectUtils.isEmpty(iFormView)) {
            this.getView().showTipNotification(ResManager.loadKDString("页面缓存已过期，请重新打开页面。",
                    "PerfLevelEdit_13", "hrmp-hbss-formplugin", new Object[0]));
            return true;
        }
        DynamicObject dynamicObject = iFormView.getModel().getDataEntity();
        if (HRStringUtils.isEmpty(dynamicObject.getString("scoresystem"))) {
            this.getView().showTipNotification(ResManager
                    .loadKDString("“评分分制”不能为空。", "PerfLevelEdit_5", "hrmp-hbss-formplugin",
                            new Object[0]));
            return true;
        }
        DynamicObjectCollection dynamicObjectCollection = iFormView.getModel().getEntryEntity("entryentity");
        // BOTH runs isMinOrDefaultScoreInvalid, which checks both minimum and default scores.
        // SECTION runs isMinScoreInvalid, which checks minimum scores only. SCORE runs
        // isDefaultScoreInvalid, which checks default scores only.
        if (HRStringUtils.equals(dynamicObject.getString("levelscoremap"), LevelScoreMapEnum.BOTH.getRelation()) &&
                isMinOrDefaultScoreInvalid(iFormView, dynamicObject, dynamicObjectCollection)) {
            return true;
        }
        if (HRStringUtils.equals(dynamicObject.getString("levelscoremap"), LevelScoreMapEnum.SECTION.getRelation()) &&
                isMinScoreInvalid(iFormView, dynamicObject, dynamicObjectCollection)) {
            return true;
        }
        return HRStringUtils.equals(dynamicObject.getString("levelscoremap"), LevelScoreMapEnum.SCORE.getRelation())
                && isDefaultScoreInvalid(iFormView, dynamicObject, dynamicObjectCollection);
    }

    /**
     * Stops at the first row whose default score fails; defaultScoreCheck has already shown its
     * own message.
     */
    private boolean isDefaultScoreInvalid(IFormView iFormView, DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            if (!this.defaultScoreCheck(iFormView, dynamicObject, dynamicObjectCollection, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first row whose minimum score fails scoreLowerCheck.
     */
    private boolean isMinScoreInvalid(IFormView iFormView, DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            if (!this.scoreLowerCheck(iFormView, dynamicObject, dynamicObjectCollection, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each row is checked for its minimum score first and then for its default score, so the first
     * failing check on the earliest row decides.
     */
    private boolean isMinOrDefaultScoreInvalid(IFormView iFormView, DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection) {
        for (int index = 0; index < dynamicObjectCollection.size(); index++) {
            if (!this.scoreLowerCheck(iFormView, dynamicObject, dynamicObjectCollection, index)) {
                return true;
            }
            if (!this.defaultScoreCheck(iFormView, dynamicObject, dynamicObjectCollection, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A default score must be present, lie within the chosen score system's minscore..maxscore,
     * and be strictly lower than the row above. Example with a 0..100 system: 90 then 80 passes;
     * 80 then 85 clears 85 and shows the ordering message. The bad value is cleared in the child
     * and its view is refreshed.
     */
    private boolean defaultScoreCheck(IFormView iFormView, DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection, int index) {
        //应该要有默认分
        if (HRStringUtils.isEmpty(dynamicObjectCollection.get(index).getString("defaultscore"))) {
            this.getView().showTipNotification(ResManager.loadKDString("“默认分”不能为空。",
                    "RuleGradeEdit_15", "hrmp-hbss-formplugin", new Object[0]));
            return false;
        }

        BigDecimal inputScore = dynamicObjectCollection.get(index).getBigDecimal("defaultscore");

        // "scoresystem" is read from the child's own data entity; isScoreChildPageInvalid has
        // already required it to be set.
        if (inputScore.compareTo(dynamicObject.getDynamicObject("scoresystem").getBigDecimal("maxscore")) > 0) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "PerfLevelEdit_18", "hrmp-hbss-formplugin", new Object[0]));
            iFormView.getModel().setValue("defaultscore", null, index);
            iFormView.updateView("entryentity");
            this.getView().sendFormAction(iFormView);
            return false;
        } else if (inputScore.compareTo(dynamicObject.getDynamicObject("scoresystem").getBigDecimal("minscore")) < 0) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "PerfLevelEdit_19", "hrmp-hbss-formplugin", new Object[0]));
            iFormView.getModel().setValue("defaultscore", null, index);
            iFormView.updateView("entryentity");
            this.getView().sendFormAction(iFormView);
            return false;
        }

        // From the second row on, an equal default score is rejected as well (>= 0), so values
        // must fall strictly.
        if (index > 0) {
            BigDecimal lastDefault = dynamicObjectCollection.get(index - 1).getBigDecimal("defaultscore");
            BigDecimal nowDefault = dynamicObjectCollection.get(index).getBigDecimal("defaultscore");
            if (nowDefault.compareTo(lastDefault) >= 0) {
                iFormView.getModel().setValue("defaultscore", null, index);
                iFormView.updateView("entryentity");
                this.getView().sendFormAction(iFormView);
                this.getView().showConfirm(ResManager
                        .loadKDString("“最低分”及“默认分”从高到低排序，以数值表示。",
                                "PerfLevelEdit_6", "hrmp-hbss-formplugin", new Object[0]), MessageBoxOptions.None);
                // 不允许重复
                return false;
            }
        }
        return true;
    }

    /**
     * Checks each row's minimum score and operator, range and strictly falling order. When
     * "isscorelowerlimit" is checked, the last row is skipped entirely: with three rows only rows
     * 0 and 1 are checked.
     */
    private boolean scoreLowerCheck(IFormView iFormView, DynamicObject dynamicObject, DynamicObjectCollection dynamicObjectCollection, int index) {
        // 不可下穿
        if (!(dynamicObject.getBoolean("isscorelowerlimit") && index == dynamicObjectCollection.size() - 1)) {
            //应该要有最低分
            if (HRStringUtils.isEmpty(dynamicObjectCollection.get(index).getString("minscore"))) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("“最低分”不能为空。", "PerfLevelEdit_7", "hrmp-hbss-formplugin", new Object[0]));
                return false;
            }
            if (HRStringUtils.isEmpty(dynamicObjectCollection.get(index).getString("scoreminoperation"))) {
                this.getView().showTipNotification(ResManager
                        .loadKDString("“运算符”不能为空。", "PerfLevelEdit_8", "hrmp-hbss-formplugin", new Object[0]));
                return false;
            }
            BigDecimal inputScore = dynamicObjectCollection.get(index).getBigDecimal("minscore");

            // An out-of-range minimum score is cleared in the child model at that row before false
            // is returned.
            if (inputScore.compareTo(dynamicObject.getDynamicObject("scoresystem").getBigDecimal("maxscore")) > 0) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "PerfLevelEdit_18", "hrmp-hbss-formplugin", new Object[0]));
                iFormView.getModel().setValue("minscore", null, index);
                return false;
            } else if (inputScore.compareTo(dynamicObject.getDynamicObject("scoresystem").getBigDecimal("minscore")) < 0) {
                this.getView().showErrorNotification(ResManager
                        .loadKDString("“默认分”及“最低分”值范围应高于分制“基准最低分”。", "PerfLevelEdit_19", "hrmp-hbss-formplugin", new Object[0]));
                iFormView.getModel().setValue("minscore", null, index);
                return false;
            }

            if (index > 0) {
                BigDecimal lastMin = dynamicObjectCollection.get(index - 1).getBigDecimal("minscore");
                BigDecimal nowMin = dynamicObjectCollection.get(index).getBigDecimal("minscore");
                // Equal or higher than the row above fails; reSetMinScore clears the value unless
                // this is the last row.
                if (nowMin.compareTo(lastMin) >= 0) {
                    this.reSetMinScore(iFormView, dynamicObjectCollection, index);
                    this.getView().showConfirm(ResManager.loadKDString("“最低分”及“默认分”从高到低排序，以数值表示。",
                            "PerfLevelEdit_9", "hrmp-hbss-formplugin", new Object[0]), MessageBoxOptions.None);
                    // 不允许重复
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does nothing for the last row. Otherwise it clears that row's minimum score, disables the
     * minimum score and operator cells on the child's last row, refreshes the child's entry and
     * sends the action.
     */
    private void reSetMinScore(IFormView iFormView, DynamicObjectCollection dynamicObjectCollection, int index) {
        if (index != dynamicObjectCollection.size() - 1) {
            iFormView.getModel().setValue("minscore", null, index);
            iFormView.setEnable(Boolean.FALSE, dynamicObjectCollection.size() - 1, "minscore", "scoreminoperation");
            iFormView.updateView("entryentity");
            this.getView().sendFormAction(iFormView);
        }
    }


    /**
     * 绩效等级不可有重复项
     *
     * @param args args
     */
    @SuppressWarnings("unchecked")
    private void checkRepeat(PropertyChangedArgs args) {
        DynamicObjectCollection entryEntities = this.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        ChangeData changeData = args.getChangeSet()[0];
        if (HRObjectUtils.isEmpty(changeData.getDataEntity().getString("levelname"))) {
            return;
        }
        for (int index = 0; index < entryEntities.size(); index++) {
            if (index != changeData.getRowIndex() && HRStringUtils.equals(changeData.getDataEntity().getString("levelname"), entryEntities.get(index).getString("levelname"))) {
                IFormView iFormView = this.getView();
                this.getModel().setValue("levelname", null, changeData.getRowIndex());
                iFormView.showTipNotification(ResManager
                        .loadKDString("等级不可重复。", "PerfLevelEdit_10", "hrmp-hbss-formplugin", new Object[0]));
                return;
            }
        }
    }

    /**
     * 校验等级配置
     * @param args
     */
    @SuppressWarnings("unchecked")
    private void checkLevelConfig(PropertyChangedArgs args) {
        DynamicObjectCollection entryEntities = this.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        ChangeData changeData = args.getChangeSet()[0];
        // The new value is cast to Boolean because only the two checkbox fields route here.
        if (entryEntities.size() < 2 && (Boolean) changeData.getNewValue()) {
            String fieldKey = args.getProperty().getName();
            this.getModel().setValue(fieldKey, Boolean.FALSE);
            this.getView().showTipNotification(ResManager
                    .loadKDString("请至少添加2条记录，以完成等级配置。", "PerfLevelEdit_11",
                            "hrmp-hbss-formplugin", new Object[0]));
            return;
        }
        // 子页面拿出来数量
        Set<String> pageIdSet = HRStringUtils.isNotEmpty(this.getPageCache().get("scoremapentitypage")) ?
                SerializationUtils.fromJsonString(this.getPageCache().get("scoremapentitypage"), Set.class) : new HashSet<>();
        String fieldKey = args.getProperty().getName();
        // Syncing the counter with the live page count makes showFlexPanelAp's limits count the
        // children that already exist.
        this.getPageCache().put("scopeLevelNumber", String.valueOf(pageIdSet.size()));
        // 绩效等级与评分分制为空则自动填充一个
        if (HRObjectUtils.isEmpty(pageIdSet) || pageIdSet.size() == 0) {
            // 绩效等级与评分分制映射
            if (HRStringUtils.equals("isscoremap", fieldKey)) {
                this.addScoreMap();
                return;
            }
        }
        pageIdSet = HRStringUtils.isNotEmpty(this.getPageCache().get("rulemapentitypage")) ?
                SerializationUtils.fromJsonString(this.getPageCache().get("rulemapentitypage"), Set.class) : new HashSet<>();
        this.getPageCache().put("ruleLevelNumber", String.valueOf(pageIdSet.size()));
        // 标尺等级为空则自动填充一个
        if (HRObjectUtils.isEmpty(pageIdSet) || pageIdSet.size() == 0) {
            // 绩效等级与标尺等级映射
            if (HRStringUtils.equals("isrulemap", fieldKey)) {
                this.addRuleMap();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        IPageCache pageCache = this.getPageCache();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection levelEntries = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 等级配置最多7条
        if (HRStringUtils.equals("newentry", operate.getOperateKey()) &&
                levelEntries.size() > MAX_ENTRY_VALUE) {
            args.setCancel(true);
            this.getView().showTipNotification(ResManager
                    .loadKDString("等级配置不能超过7个。", "PerfLevelEdit_14",
                            "hrmp-hbss-formplugin", new Object[0]));
            return;
        }
        // 已配置映射时,等级操作需先确认
        boolean mappedEntryOperation = (dataEntity.getBoolean("isscoremap") ||
                dataEntity.getBoolean("isrulemap")) && ENTRY_OPERATION.contains(operate.getOperateKey());
        if (HRStringUtils.isEmpty(pageCache.get(SHOW_CONFIRM_FLAG))
                && mappedEntryOperation && HRStringUtils.isEmpty(pageCache.get(ENTRY_OPREATION_CONFIROM_KEY))) {
            //如果是新增状态,但是有条目的名称,就提示
            if (HRStringUtils.equals(pageCache.get("pageStatus"), "addnew")) {
                if (!this.hasNoLevelName()) {
                    this.showConfirmEntryChange(operate.getOperateKey());
                    args.setCancel(Boolean.TRUE);
                }
            } else {
                this.showConfirmEntryChange(operate.getOperateKey());
                // The operation is cancelled here; confirmCallBack runs it again if the user
                // accepts.
                args.setCancel(Boolean.TRUE);
            }
        }
        // 若变更字段时
        if (CHANGE_DATE_OPERATION.contains(operate.getOperateKey())) {
            // 是绩效等级与评分映射
            if (dataEntity.getBoolean("isscoremap")) {
                // 父实体赋值
                this.createScoreMapParentEntity();
            } else {
                // 未勾选映射时清空映射数据并关闭子页面
                this.getModel().deleteEntryData("scoremapentryentity");
                this.closeChildPageEntry("scoremapentitypage");
                pageCache.remove("scoremapentitypage");
            }
            // 是绩效等级与标尺映射
            if (dataEntity.getBoolean("isrulemap")) {
                // 父实体赋值
                this.createRuleMapParentEntity();
            } else {
                // 未勾选映射时清空映射数据并关闭子页面
                this.getModel().deleteEntryData("rulemapentryentity");
                this.closeChildPageEntry("rulemapentitypage");
                pageCache.remove("rulemapentitypage");
            }
        }
    }

    /***
     * hasNoLevelName
     * 是否有等级配置
     * @return boolean
     */
    private boolean hasNoLevelName() {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("entryentity");
        if (!ObjectUtils.isEmpty(dynamicObjectCollection) && dynamicObjectCollection.size() > 0) {
            for (DynamicObject dyc : dynamicObjectCollection) {
                if (HRStringUtils.isNotEmpty(dyc.getString("levelname"))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        IPageCache pageCache = getPageCache();
        String operateKey = operate.getOperateKey();
        if (ENTRY_OPERATION.contains(operateKey)) {
            this.reloadChildPage(pageCache, "scoremapentitypage");
            this.reloadChildPage(pageCache, "rulemapentitypage");
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection levelEntries = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 新增到2条等级时自动关联标尺等级
        if (HRStringUtils.equals("newentry", operateKey) &&
                levelEntries.size() == 2) {
            // Reaching exactly two level rows through newentry links every ruler grade of the
            // record's create org as a ruler mapping.
            createRuleMapRel(pageCache);
         }
        // 删除到少于2条等级时清空映射
        if (HRStringUtils.equals("deleteentry", operateKey) &&
                levelEntries.size() < 2) {
            //绩效等级与评分分制
            if (dataEntity.getBoolean("isscoremap")) {
                this.getModel().setValue("isscoremap",Boolean.FALSE);
                this.getModel().deleteEntryData("scoremapentryentity");
                this.closeChildPageEntry("scoremapentitypage");
                pageCache.remove("scoremapentitypage");
            }
            if (dataEntity.getBoolean("isrulemap")) {
                this.getModel().setValue("isrulemap",Boolean.FALSE);
                this.getModel().deleteEntryData("rulemapentryentity");
                this.closeChildPageEntry("rulemapentitypage");
                pageCache.remove("rulemapentitypage");
            }
        }
        // From here on, only operations that returned a successful result are handled.
        if (HRObjectUtils.isEmpty(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        // 保存或变更字段时
        if (HRStringUtils.equals(operateKey, CONFIRM_CHANGE_NO_AUDIT) || HRStringUtils.equals(operateKey, "save")
                || HRStringUtils.equals(operateKey, "confirmchange") || HRStringUtils.equals(operateKey, "audit")) {
            // 刷新历史版本分录
            this.getModel().deleteEntryData(HIS_ENTRY_ENTITY);
            DynamicObject[] hisVersions = PerfLevelApplicationService.getInstance().getHisPerfLevel(getModel().getDataEntity().getLong("boid"));
            HistoryVersionShowUtil.initInsEntry(hisVersions, (AbstractFormDataModel) this.getModel(), getView(), true);
            this.getView().setVisible(Boolean.FALSE, CHANGE_AP);
            this.updateChildPageEntry("scoremapentitypage");
            this.getModel().setDataChanged(Boolean.FALSE);
        }
        // A successful "insertdata_his" puts the page in change mode: the panel is shown, the
        // description becomes required, and changetype and description start blank.
        if (HRStringUtils.equals(operateKey, "insertdata_his")) {
            this.getView().setVisible(Boolean.TRUE, CHANGE_AP);
            TextEdit textEdit = this.getControl("changedescription");
            textEdit.setMustInput(Boolean.TRUE);
            this.getView().updateView("changedescription");
            this.getView().getModel().setValue("changetype", ",,");
            this.getView().setVisible(Boolean.FALSE, "bar_changesave");
            this.getView().getModel().setValue("changedescription", null);
        }
        // Status or enable may have changed with the operation, so every live child is given the
        // parent's status from getPageStatus again.
        this.updateChildStatus("rulemapentitypage");
        this.updateChildStatus("scoremapentitypage");
        // Save-and-new moves on to a new record, so the children of the saved one are closed.
        if (operate instanceof SaveAndNew) {
            this.closeChildPageEntry("scoremapentitypage");
            this.closeChildPageEntry("rulemapentitypage");
        }
        if (HRStringUtils.equals(operateKey, "submit") || HRStringUtils.equals(operateKey, "audit")) {
            this.getView().updateView("flexpanelap");
        }
    }

    /**
     * Fetches the ruler grades for the record's create org and, when there are any, appends
     * mapping rows carrying each grade. It caches "isrelrulegrade" as "true", opens one linked
     * child per mapping row (exempt from the ruler limit and locking isrulemap) and finally checks
     * isrulemap.
     */
    private void createRuleMapRel(IPageCache pageCache) {
        DynamicObject[] ruleGrades = PerfLevelApplicationService.getInstance().getRulerGradeByFilter(getModel().getDataEntity().getDynamicObject("createorg").getLong("id"));
        if (ObjectUtils.isEmpty(ruleGrades)) {
            return;
        }
        DynamicObjectCollection ruleMapEntries = this.getModel().getEntryEntity("rulemapentryentity");
        int rows = this.getModel().getEntryEntity("entryentity").size();
        for (DynamicObject ruleGrade : ruleGrades) {
            DynamicObject gradeEntry = ruleMapEntries.addNew();
            DynamicObjectCollection subEntries = ruleMapEntries.addNew().getDynamicObjectCollection("rulesubentryentity");
            DynamicObject subEntry = subEntries.addNew();
            for (int i = 0; i < rows - 1; i++) {
                subEntries.add(subEntry);
            }
            gradeEntry.set("rulegrade", ruleGrade);
            gradeEntry.set("rulesubentryentity", subEntries);
            // 移除多添加的最后一行
            ruleMapEntries.remove(ruleMapEntries.size() - 1);
        }
        // Set before the children are built, so showFlexPanelAp passes isrelrulegrade TRUE to each
        // of them and to any child opened later on this page.
        pageCache.put("isrelrulegrade", "true");
        for (int index = 0; index < ruleMapEntries.size(); index++) {
            Map<String, String> fromMap = new HashMap<>(16);
            fromMap.put(AP_KEY, RULE_MAP_SHOW);
            fromMap.put(FORM_ID, HBSS_RULE_GRADE_MAP);
            fromMap.put(CACHE_KEY, "rulemapentitypage");
            this.buildShowAp(fromMap, String.valueOf(index), "ruleLevelNumber", true);
        }
        getModel().setValue("isrulemap", Boolean.TRUE);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 点击保存、提交等按钮时
        if (CHANGE_DATE_OPERATION.contains(evt.getOperationKey())) {
            // 检测绩效等级配置
            if (!this.checkLevelEntries()) {
                evt.setCancel(Boolean.TRUE);
            }
            // 检测绩效等级与评分分制映射子页面数据完整性
            else if (!this.checkChildLevelScorePageData()) {
                evt.setCancel(Boolean.TRUE);
            }
            else if (!this.checkChildLevelRulePageData()) {
                evt.setCancel(Boolean.TRUE);
            }
        }
    }

    /***
     * checkLevelEntries
     * 检测等级配置
     * @return boolean
     */
    private boolean checkLevelEntries() {
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("entryentity");
        if (dynamicObjectCollection.size() < 2) {
            this.getView().showErrorNotification(ResManager
                    .loadKDString("请至少添加2条记录，以完成等级配置。", "PerfLevelEdit_17",
                            "hrmp-hbss-formplugin", new Object[0]));
            return false;
        }
        //保存的时候做一次校验
        if (!ObjectUtils.isEmpty(dynamicObjectCollection) && dynamicObjectCollection.size() > 0) {
            List<String> levelNameList = new ArrayList<>(16);
            for (DynamicObject dyc : dynamicObjectCollection) {
                levelNameList.add(dyc.getString("levelname"));
                if (HRStringUtils.isEmpty(dyc.getString("levelname"))) {
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("“等级名称”不能为空。", "PerfLevelEdit_16",
                                    "hrmp-hbss-formplugin", new Object[0]));
                    return false;
                }
            }
            return levelNameList.size() <= levelNameList.stream().distinct().count();
        }
        return true;
    }

    /**
     * 显示变更信息面板
     *
     */
    private void showChangeAp() {
        if (this.isFromChange()) {
            this.getView().getModel().setValue("changetype", ",,");
            this.getView().getModel().setValue("changedescription", null);
            this.getView().setVisible(Boolean.TRUE, CHANGE_AP);
            this.getView().setVisible(Boolean.TRUE, BAR_SAVE);
        } else {
            this.getView().setVisible(Boolean.FALSE, CHANGE_AP);
        }
    }

    private boolean isFromChange() {
        String hisAction = this.getView().getFormShowParameter().getCustomParam(HIS_ACTION);
        return HRStringUtils.equals(OPEN_INSERT_DATA_PAGE, hisAction);
    }

    /**
     * updateChildStatus
     *
     * @param key key
     */
    private void updateChildStatus(String key) {
        IPageCache pageCache = this.getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get(key))) {
            return;
        }
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get(key), Set.class);
        try {
            for (String pageId : pageIdSet) {
                IFormView iFormView = this.getView().getView(pageId);
                if (HRObjectUtils.isEmpty(iFormView)) {
                    continue;
                }
                this.setChildPageStatus(iFormView);
            }
        } catch (KDException kdException) {
            LOGGER.warn("update updateChildStatus:error", kdException);
        }
    }

    /**
     * Runs "reload" on each live child of one kind so the children pick up changed level rows;
     * unlike its siblings it does not catch KDException.
     */
    private void reloadChildPage(IPageCache pageCache, String key) {
        if (HRStringUtils.isEmpty(pageCache.get(key))) {
            return;
        }
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get(key), Set.class);
        for (String pageId : pageIdSet) {
            IFormView iFormView = this.getView().getView(pageId);
            if (HRObjectUtils.isEmpty(iFormView)) {
                continue;
            }
            iFormView.invokeOperation("reload");
            this.getView().sendFormAction(iFormView);
        }
    }

    /**
     * showConfirmEntryChange
     * 等级配置改变警告
     *
     * @param operationKey 按钮
     */
    private void showConfirmEntryChange(String operationKey) {
        // The operation key doubles as the callback id, which is how confirmCallBack knows which
        // entry operation to run again.
        ConfirmCallBackListener confirmListener = new ConfirmCallBackListener(operationKey, this);
        this.getView().showConfirm(ResManager
                        .loadKDString("已设置绩效等级与标尺等级或绩效等级与分制的映射，如果变更等级，" +
                                        "将清空已配置内容，确认要变更吗？",
                                "PerfLevelEdit_12", "hrmp-hbss-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, confirmListener);
        this.getPageCache().put(ENTRY_OPREATION_CONFIROM_KEY, Boolean.TRUE.toString());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String actionId = event.getCallBackId();
        // 如果确认了, 重新触发等级操作
        if (ENTRY_OPERATION.contains(actionId) && event.getResult() == MessageBoxResult.Yes) {
            IFormView iFormView = this.getView();
            iFormView.invokeOperation(actionId);
            iFormView.sendFormAction(iFormView);
            this.getPageCache().remove(ENTRY_OPREATION_CONFIROM_KEY);
            this.getPageCache().put(SHOW_CONFIRM_FLAG, Boolean.TRUE.toString());
        }
        if (ENTRY_OPERATION.contains(actionId) && event.getResult() == MessageBoxResult.Cancel) {
            this.getPageCache().remove(ENTRY_OPREATION_CONFIROM_KEY);
        }
    }


    /**
     * createRuleMapParentEntity
     * 保存前创建标尺等级的父实体数据
     */
    private void createRuleMapParentEntity() {
        IPageCache pageCache = this.getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get("rulemapentitypage"))) {
            return;
        }
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        model.deleteEntryData("rulemapentryentity");
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get("rulemapentitypage"), Set.class);
        if (pageIdSet.size() > 0) {
            // 获取已展示子界面集合
            List<String> pageIdList = this.getPageIdList(pageIdSet);
            // 获取当前行数
            int currRowCnt = model.getEntryRowCount("rulemapentryentity");
            // 一次性添加行索引
            model.batchCreateNewEntryRow("rulemapentryentity", pageIdSet.size());
            // 父子实体数量相同,此处需要考虑新增的子界面
            for (int rowCnt = currRowCnt; rowCnt < currRowCnt + pageIdSet.size(); rowCnt++) {
                // The rows were just deleted, so currRowCnt should be 0 and rowCnt indexes the
                // list directly; a child whose view is gone leaves its row blank.
                String pageId = pageIdList.get(rowCnt);
                IFormView childView = this.getView().getView(pageId);
                // 若页面缓存被删除了,则跳过
                if (HRObjectUtils.isEmpty(childView)) {
                    continue;
                }
                IDataModel childModel = childView.getModel();
                // 设置父字段标尺等级
                model.setValue("rulegrade", childModel.getValue("rulegrade"), rowCnt);
                // 设置关联标尺
                model.setValue("isrelrulegrade", childModel.getValue("isrelrulegrade"), rowCnt);
                // 隐藏字段标尺等级与绩效标关系父实体id
                model.setValue("entryboidrule", childModel.getValue("entryboidrule"), rowCnt);
                // 标尺等级与绩效等级映射子实体数据
                this.createRuleMapSubEntity(rowCnt, childView);
            }
        }
        model.endInit();
        iFormView.updateView("rulemapentryentity");
    }

    /**
     * createScoreMapParentEntity
     * 保存前创建绩效等级与评分映射父实体数据
     */
    private void createScoreMapParentEntity() {
        IPageCache pageCache = this.getPageCache();
        if (HRStringUtils.isEmpty(pageCache.get("scoremapentitypage"))) {
            return;
        }
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        model.deleteEntryData("scoremapentryentity");
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get("scoremapentitypage"), Set.class);
        if (pageIdSet.size() > 0) {
            // 获取已展示子界面集合
            List<String> pageIdList = this.getPageIdList(pageIdSet);
            // 获取当前行数
            int currRowCnt = model.getEntryRowCount("scoremapentryentity");
            // 一次性添加行索引
            model.batchCreateNewEntryRow("scoremapentryentity", pageIdSet.size());
            // 父子实体数量相同,此处需要考虑新增的子界面
            for (int rowCnt = currRowCnt; rowCnt < currRowCnt + pageIdSet.size(); rowCnt++) {
                String pageId = pageIdList.get(rowCnt);
                IFormView childView = this.getView().getView(pageId);
                // 若页面缓存被删除了,则跳过
                if (HRObjectUtils.isEmpty(childView)) {
                    continue;
                }
                IDataModel childModel = childView.getModel();
                // 隐藏字段绩效等级与评分父实体id
                model.setValue("entryboidscore", childModel.getValue("entryboidscore"), rowCnt);
                // 设置父字段评分分制
                model.setValue("scoresystem", childModel.getValue("scoresystem"), rowCnt);
                // 设置映射类型
                model.setValue("levelscoremap", childModel.getValue("levelscoremap"), rowCnt);
                // 设置是否允许上穿
                model.setValue("isscoreupperlimit", childModel.getValue("isscoreupperlimit"), rowCnt);
                // 设置是否允许下穿
                model.setValue("isscorelowerlimit", childModel.getValue("isscorelowerlimit"), rowCnt);
                // 绩效等级与评分映射子实体数据
                this.createScoreMapSubEntity(rowCnt, childView, childModel.getDataEntity().getString("levelscoremap"));
            }
        }
        model.endInit();
        iFormView.updateView("scoremapentryentity");
    }

    /**
     * Copies the cached ids into a list; outside revise mode the list keeps the iteration order of
     * the deserialized set.
     */
    private List<String> getPageIdList(Set<String> pageIdSet) {
        List<String> res = new ArrayList<>(pageIdSet);
        //从修订页面进入需要根据index重新排序
        if (this.isFromRevise()) {
            // On revise, pages carry the "index" they were built with and are put in that order, so
            // rows keep their stored order. Pages added since have no index and follow in set
            // iteration order, as does a page whose view is gone (the caller skips its row).
            res.sort(Comparator.comparingInt(pageId -> {
                IFormView childView = this.getView().getView(pageId);
                Object index = childView == null ? null : childView.getFormShowParameter().getCustomParam("index");
                return HRObjectUtils.isEmpty(index) ? Integer.MAX_VALUE : Integer.parseInt((String) index);
            }));
        }
        return res;
    }

    /***
     * createRuleMapSubEntity
     * 绩效等级与标尺等级映射子实体赋值
     * @param parentRow       parentRow
     * @param iFormView       iFormView
     */
    private void createRuleMapSubEntity(int parentRow, IFormView iFormView) {
        DynamicObjectCollection subEntityList = this.getSubEntityList(iFormView);
        IDataModel model = this.getModel();
        IEntryOperate entryOperate = this.getModel();
        entryOperate.setEntryCurrentRowIndex("rulemapentryentity", parentRow);
        for (DynamicObject dynamicObject : subEntityList) {
            int row = entryOperate.createNewEntryRow("rulesubentryentity");
            // 绩效等级
            model.setValue("perflevelrule", dynamicObject.get("perflevelrule"), row);
            // 绩效等级标尺映射关系子实体id
            model.setValue("entryboidrulesub", dynamicObject.get("entryboidrulesub"), row);
            // 标尺等级级别
            model.setValue("rulegradelevel", dynamicObject.get("rulegradelevel"), row);
            // 说明
            model.setValue("ruledescription", dynamicObject.get("ruledescription"), row);
            // 更新界面数据
            this.getView().updateView("rulesubentryentity");
        }
    }

    /***
     * createScoreMapSubEntity
     * 绩效等级与评分映射子实体赋值
     * @param parentRow       parentRow
     * @param iFormView       iFormView
     * @param type            type
     */
    private void createScoreMapSubEntity(int parentRow, IFormView iFormView, String type) {
        DynamicObjectCollection subEntityList = this.getSubEntityList(iFormView);
        IDataModel model = this.getModel();
        IEntryOperate entryOperate = this.getModel();
        entryOperate.setEntryCurrentRowIndex("scoremapentryentity", parentRow);
        for (DynamicObject dynamicObject : subEntityList) {
            int row = entryOperate.createNewEntryRow("scoresubentryentity");
            // 绩效等级与评分分制映射最高分
            model.setValue("maxscore", HRObjectUtils.isEmpty(dynamicObject.get("maxscore")) ? 0 : dynamicObject.get("maxscore"), row);
            // 绩效等级与评分分制映射最高分运算符
            model.setValue("scoremaxoperation", dynamicObject.get("scoremaxoperation"), row);
            // 绩效等级与评分映射关系子实体id
            model.setValue("entryboidscoresub", dynamicObject.get("entryboidscoresub"), row);
            // 等级
            model.setValue("scorelevel", dynamicObject.get("scorelevel"), row);
            // 绩效等级与评分分制映射最低分运算符
            model.setValue("scoreminoperation", dynamicObject.get("scoreminoperation"), row);
            // 绩效等级与评分分制映射最低分
            model.setValue("minscore", HRObjectUtils.isEmpty(dynamicObject.get("minscore")) ? 0 : dynamicObject.get("minscore"), row);
            if (LevelScoreMapEnum.SECTION.getRelation().equals(type)) {
                model.setValue("defaultscore", 0, row);
                // The same row index is used in the child's entry, which keeps both models in step
                // because sub-rows are created in the child's row order.
                iFormView.getModel().setValue("defaultscore", 0, row);
            } else {
                // 绩效等级与评分分制映射默认分
                model.setValue("defaultscore", HRObjectUtils.isEmpty(dynamicObject.get("defaultscore")) ? 0 : dynamicObject.get("defaultscore"), row);
            }
            // 绩效等级与评分分制映射说明
            model.setValue("scoredescription", dynamicObject.get("scoredescription"), row);
            // 分值映射模式: 最高分、最低分及运算符置空
            if (LevelScoreMapEnum.SCORE.getRelation().equals(type)) {
                model.setValue("maxscore", 0, row);
                iFormView.getModel().setValue("maxscore", 0, row);
                model.setValue("minscore", 0, row);
                iFormView.getModel().setValue("minscore", 0, row);
                model.setValue("scoremaxoperation", null, row);
                iFormView.getModel().setValue("scoremaxoperation", null, row);
                model.setValue("scoreminoperation", null, row);
                iFormView.getModel().setValue("scoreminoperation", null, row);
            }
        }
        // 更新界面数据
        this.getView().updateView("scoresubentryentity");
        this.getView().sendFormAction(iFormView);
    }

    /**
     * The child's level rows are read from its "entryentity", including entry data.
     */
    private DynamicObjectCollection getSubEntityList(IFormView iFormView) {
        return iFormView.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("scoremapaddap", "scoremapadd", "rulermapaddap", "rulermapadd");
        EntryGrid entryGrid = this.getView().getControl(HIS_ENTRY_ENTITY);
        if (!ObjectUtils.isEmpty(entryGrid)) {
            entryGrid.addHyperClickListener(this);
        }
        //评分分制, 标尺全局变量
        BasedataEdit scoreSystem = this.getView().getControl("scoresystemf7");
        scoreSystem.addAfterF7SelectListener(this);
        BasedataEdit ruleGrade = this.getView().getControl("rulegradef7");
        ruleGrade.addAfterF7SelectListener(this);
    }


    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String fieldKey = ((Control) afterF7SelectEvent.getSource()).getKey();
        IPageCache iPageCache = this.getPageCache();
        if (HRStringUtils.equals("scoresystemf7", fieldKey)) {
            String page = iPageCache.get("scoresystemcurrentpage");
            IFormView iFormView = this.getView().getView(page);
            // Nothing happens when no child is recorded or its view no longer exists.
            if (!HRStringUtils.isNotEmpty(page) || HRObjectUtils.isEmpty(iFormView)) {
                return;
            }
            iFormView.getModel().setValue("scoresystem", getModel().getDataEntity().getLong("scoresystemf7.id"));
            this.getView().sendFormAction(iFormView);
        } else if (HRStringUtils.equals("rulegradef7", fieldKey)) {
            String page = iPageCache.get("scoresystemcurrentpage");
            IFormView iFormView = this.getView().getView(page);
            if (!HRStringUtils.isNotEmpty(page) || HRObjectUtils.isEmpty(iFormView)) {
                return;
            }
            iFormView.getModel().setValue("rulegrade", getModel().getDataEntity().getLong("rulegradef7.id"));
            iFormView.invokeOperation("reload");
            this.getView().sendFormAction(iFormView);
        }
    }


}
