/*
 * Drives one child page that maps a scoring rule's grades onto the parent page's performance
 * levels. On creation, the page adds its page id to the parent's cached 'rulemapentitypage' set.
 * That set is read back to exclude rules used by sibling pages when the rule selector opens, and
 * to refuse removing the last mapping. Rows of 'entryentity' are built from the parent's level
 * rows, or copied from a parent 'rulemapentryentity' row when an index is passed. Property edits
 * check that grade levels do not decrease down the rows, and mark the parent's change type on
 * insert pages.
 */
package kd.hr.hbss.formplugin.web.perflevel;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.domain.preflevel.enums.PerfLevelChangeTypeEnum;

/**
 * 等级规则界面插件
 */
public class LevelRuleMapPlugin extends AbstractFormPlugin implements AfterF7SelectListener, BeforeF7SelectListener {
    /**
     * Page-cache flag that is set while the change-rule confirmation is open, so that another F7
     * click does not raise a second prompt; it is removed by confirmCallBack or by the empty-rule
     * path.
     */
    private static final String LEVEL_RULE_CONFIROM_KEY = "levelruleconfironkey";
    /**
     * Callback id that ties the confirmation raised in beforeF7Select to confirmCallBack.
     */
    private static final String RULE_CHANGE = "rulechange";
    /**
     * Property path of the selected rule's id, read from this page and from the sibling pages.
     */
    private static final String RULEGRADE_ID = "rulegrade.id";

    /**
     * confirmCallBack 确认框点击事件
     *
     * @param event 按钮
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String actionId = event.getCallBackId();
        IPageCache iPageCache = this.getPageCache();
        // Only the rule-change confirmation is handled here; on any answer other than Yes the flag
        // is still cleared, so the next click can prompt again.
        if (HRStringUtils.equals(actionId, RULE_CHANGE)) {
            if (event.getResult() == MessageBoxResult.Yes) {
                DynamicObject dynamicObject = this.getModel().getDataEntity();
                BasedataEdit ruleGradeF7 = this.getView().getParentView().getControl("rulegradef7");
                // The current rule's id is added to the sibling ids, so the selector offers
                // neither the rules used elsewhere nor the one already chosen here.
                List<Long> ids = new ArrayList<>(this.getFilterIds());
                ids.add(dynamicObject.getLong(RULEGRADE_ID));
                ruleGradeF7.setQFilter(new QFilter("id", "not in", ids));
                // Selection runs on the parent's 'rulegradef7' control; 'scoresystemcurrentpage'
                // tells the parent which child page asked, and sendFormAction pushes the parent's
                // changes to the client.
                ruleGradeF7.click();
                this.getView().getParentView().getPageCache().put("scoresystemcurrentpage", this.getView().getPageId());
                this.getView().sendFormAction(this.getView().getParentView());
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                String pageId = showParameter.getCustomParam("parentId");
                // Rows are rebuilt from the parent's levels, which clears the old mapping as the
                // prompt warned.
                this.levelScoreMapReload(pageId);
            }
            iPageCache.remove(LEVEL_RULE_CONFIROM_KEY);
        }
    }

    /**
     * getFilterIds 获取已选择计分规则未删除的Ids
     *
     * @return 已选择计分规则未删除的Ids
     */
    private List<Long> getFilterIds() {
        List<Long> ids = new ArrayList<>();
        IFormView iFormView = this.getView().getParentView();
        IPageCache pageCache = iFormView.getPageCache();
        // Page ids come from the set kept by afterCreateNewData; any page for which getView
        // returns an empty view is skipped and adds no id.
        Set<String> pageIdSet = SerializationUtils.fromJsonString(pageCache.get("rulemapentitypage"), Set.class);
        if (pageIdSet.size() > 0) {
            for (String pageId : pageIdSet) {
                IFormView childView = this.getView().getView(pageId);
                if (HRObjectUtils.isEmpty(childView)) {
                    continue;
                }
                IDataModel childModel = childView.getModel();
                ids.add(childModel.getDataEntity().getLong(RULEGRADE_ID));
            }
        }
        return ids;
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String fieldKey = ((Control) afterF7SelectEvent.getSource()).getKey();
        // 判断触发字段为 rulegrade 时更新
        if (HRStringUtils.equals("rulegrade", fieldKey)) {
            initComboItem();
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control) beforeF7SelectEvent.getSource()).getKey();
        IPageCache iPageCache = this.getPageCache();
        // The field's own selector is always cancelled; picking goes through the parent's
        // 'rulegradef7' control so that rules already used can be filtered out.
        beforeF7SelectEvent.setCancel(true);
        // If a rule is already chosen and no prompt is pending, the user must first confirm that
        // the mapping will be cleared; confirmCallBack then opens the selector.
        if (HRStringUtils.isEmpty(iPageCache.get(LEVEL_RULE_CONFIROM_KEY)) && HRStringUtils.equals("rulegrade", fieldKey) && !HRObjectUtils.isEmpty(this.getModel().getValue("rulegrade"))) {
            iPageCache.put(LEVEL_RULE_CONFIROM_KEY, Boolean.TRUE.toString());
            this.getView().showConfirm(ResManager.loadKDString("如重新选择标尺等级，原配置信息将被清空，确认操作？",
                            "LevelRuleMapPlugin_2", "hrmp-hbss-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(RULE_CHANGE, this));
        } else if (HRStringUtils.equals("rulegrade", fieldKey) && HRObjectUtils.isEmpty(this.getModel().getValue("rulegrade"))) {
            List<Long> ids = new ArrayList<>(this.getFilterIds());
            BasedataEdit rule = this.getView().getParentView().getControl("rulegradef7");
            rule.setQFilter(new QFilter("id", "not in", ids));
            rule.click();
            this.getView().getParentView().getPageCache().put("scoresystemcurrentpage", this.getView().getPageId());
            this.getView().sendFormAction(this.getView().getParentView());
            iPageCache.remove(LEVEL_RULE_CONFIROM_KEY);
        }
    }

    /**
     * initComboItem 根据所选择计分规则创建下拉框
     */
    private void initComboItem() {
        DynamicObject ruleGrade = this.getModel().getDataEntity().getDynamicObject("rulegrade");
        // When no rule is selected the method returns early, and the earlier combo items stay.
        if (HRObjectUtils.isEmpty(ruleGrade)) {
            return;
        }
        DynamicObjectCollection gradeEntries = ruleGrade.getDynamicObjectCollection("gradeconfigentry");
        // Combo values are 1-based row positions in 'gradeconfigentry' and labels are grade names;
        // empty or repeated names are skipped, so for grades A, B, A, C the items are A=1, B=2,
        // C=4.
        Set<String> addedGrades = new HashSet<>();
        ComboEdit gradeLevelEdit = this.getControl("rulegradelevel");
        List<ComboItem> comboItems = new ArrayList<>(16);
        for (int index = 0; index < gradeEntries.size(); index++) {
            ComboItem comboItem = new ComboItem(new LocaleString(gradeEntries.get(index).getString("rulegrade")), String.valueOf(index + 1));
            if (!addedGrades.contains(gradeEntries.get(index).getString("rulegrade")) && !comboItems.contains(comboItem) && HRStringUtils.isNotEmpty(gradeEntries.get(index).getString("rulegrade"))) {
                comboItems.add(comboItem);
                addedGrades.add(gradeEntries.get(index).getString("rulegrade"));
            }
        }
        gradeLevelEdit.setComboItems(comboItems);
    }

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // Custom params set by the parent: 'index' is a row of its 'rulemapentryentity' to show,
        // 'parentId' is its page id, 'rule_id' is a rule to preset, and 'isrelrulegrade' makes the
        // rule field read-only when a row is shown.
        String index = showParameter.getCustomParam("index");
        String pageId = showParameter.getCustomParam("parentId");
        Long ruleID = showParameter.getCustomParam("rule_id");
        Boolean relRuleGradeFlag = showParameter.getCustomParam("isrelrulegrade");
        IFormView iFormView = this.getView().getView((String) showParameter.getCustomParam("parentId"));
        // Registers this page in the parent's cached set, creating the set when that cache entry
        // is empty; getFilterIds and the delete handling both read this set.
        Set<String> pageIdSet = HRStringUtils.isNotEmpty(iFormView.getPageCache().get("rulemapentitypage"))
                ? SerializationUtils.fromJsonString(iFormView.getPageCache().get("rulemapentitypage"), Set.class)
                : new HashSet<>();
        pageIdSet.add(this.getView().getPageId());
        iFormView.getPageCache().put("rulemapentitypage", SerializationUtils.toJsonString(pageIdSet));
        // 传入计分规则时需回填计分规则
        if (!HRObjectUtils.isEmpty(ruleID)) {
            this.getModel().setValue("rulegrade", ruleID);
            this.initComboItem();
            // A page opened with a preset rule hides delete, fills its rows from the parent's
            // levels, and is also listed in the parent's 'rulemustmapentitypage' set.
            this.getView().setVisible(Boolean.FALSE, new String[]{"delete"});
            this.levelScoreMapReload(pageId);
            Set<String> mustPageIdSet = HRStringUtils.isNotEmpty(iFormView.getPageCache().get("rulemustmapentitypage"))
                    ? SerializationUtils.fromJsonString(iFormView.getPageCache().get("rulemustmapentitypage"), Set.class)
                    : new HashSet<>();
            mustPageIdSet.add(this.getView().getPageId());
            iFormView.getPageCache().put("rulemustmapentitypage", SerializationUtils.toJsonString(mustPageIdSet));
        } else if (HRStringUtils.isNotEmpty(index)) {
            // With an index, an existing parent row is shown; with neither an index nor a rule,
            // rows start from the parent's levels and no rule is set.
            this.showParentEntry(index, pageId, relRuleGradeFlag);
        } else {
            this.levelScoreMapReload(pageId);
        }
    }

    /**
     * showParentEntry 显示父页面实体数据
     *
     * @param index              分录行号
     * @param pageId             父页面标识
     * @param relRuleGradeFlag   关联标尺等级标识
     */
    private void showParentEntry(String index, String pageId, Boolean relRuleGradeFlag) {
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).
                getModel().getEntryEntity("rulemapentryentity");
        // When the parent has no mapping rows there is nothing to copy, and the page keeps its
        // default data.
        if (entryEntities.size() == 0) {
            return;
        }
        this.getModel().deleteEntryData("entryentity");
        // The index is parsed as a zero-based position in the parent's 'rulemapentryentity' and is
        // used only after the old rows are cleared.
        DynamicObject dynamicObject = entryEntities.get(Integer.parseInt(index));
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Values are written straight to the data entity, so initComboItem is called here to build
        // the grade combo before the rows that use it are copied.
        dataEntity.set("rulegrade", dynamicObject.get("rulegrade"));
        dataEntity.set("entryboidrule", dynamicObject.get("entryboidrule"));
        this.initComboItem();
        this.setEntryEntry(dynamicObject);
        // Either the caller's flag or the stored row's flag marks the mapping as linked; delete is
        // then hidden and the rule field is disabled.
        if (relRuleGradeFlag || dynamicObject.getBoolean("isrelrulegrade")) {
            dataEntity.set("isrelrulegrade", true);
            this.getView().setVisible(Boolean.FALSE, new String[]{"delete"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"rulegrade"});
        }
    }

    /**
     * setEntryEntry 设置分录数据
     * @param dynamicObject 行数据
     */
    private void setEntryEntry(DynamicObject dynamicObject) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        DynamicObjectCollection subEntryEntities = dynamicObject.getDynamicObjectCollection("rulesubentryentity");
        // The batch load runs between beginInit and endInit. Each sub-row gives one new row with
        // its four fields, in the order they were added to the setter, and updateView then
        // refreshes the grid.
        model.beginInit();
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("perflevelrule", new Object[0]);
        setter.addField("rulegradelevel", new Object[0]);
        setter.addField("ruledescription", new Object[0]);
        setter.addField("entryboidrulesub", new Object[0]);
        for (DynamicObject entry : subEntryEntities) {
            setter.addRow(new Object[]{entry.get("perflevelrule"), entry.get("rulegradelevel"),
                    entry.get("ruledescription"), entry.get("entryboidrulesub")});
        }
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * levelScoreMapReload 重载
     *
     * @param pageId pageId
     */
    private void levelScoreMapReload(String pageId) {
        // Rebuilds every row: one row per parent level, with 'perflevelrule' set to that level's
        // name and the grade columns left empty; setParentBoId then restores the stored sub-row
        // ids by position.
        this.getModel().deleteEntryData("entryentity");
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        // getDataEntity(TRUE) reads the parent's full entity, including its 'entryentity' rows of
        // levels.
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).
                getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        TableValueSetter setter = new TableValueSetter(new String[0]);
        setter.addField("perflevelrule", new Object[0]);
        for (DynamicObject entry : entryEntities) {
            setter.addRow(new Object[]{entry.get("levelname")});
        }
        model.batchCreateNewEntryRow("entryentity", setter);
        model.endInit();
        iFormView.updateView("entryentity");
        this.setParentBoId();
    }

    /**
     * levelScoreMapUpdate 更新
     *
     * @param pageId pageId
     */
    private void levelScoreMapUpdate(String pageId) {
        // Unlike reload, this keeps the existing rows and only rewrites the level names, so the
        // grade choices stay; row i takes the name of parent level i.
        IFormView iFormView = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) iFormView.getModel();
        model.beginInit();
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).
                getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryEntities.size(); index++) {
            model.setValue("perflevelrule", entryEntities.get(index).getString("levelname"), index);
        }
        model.endInit();
        iFormView.updateView("entryentity");
    }

    /**
     * setParentBoId 设置父页面规则主表Id
     */
    private void setParentBoId() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String entryIndex = showParameter.getCustomParam("index");
        String pageId = showParameter.getCustomParam("parentId");
        DynamicObjectCollection ruleMapEntryEntities = this.getView().getView(pageId).
                getModel().getEntryEntity("rulemapentryentity");
        DynamicObjectCollection entryEntities = this.getView().getView(pageId).
                getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        // Copies 'entryboidrulesub' from the sub-rows of the edited parent row onto rows at the
        // same position. Nothing changes when no index was passed or the parent has no mapping
        // rows. Only rows below both counts are set: with 5 parent levels and 3 sub-rows, rows 0
        // to 2 get an id.
        for (int index = 0; index < entryEntities.size(); index++) {
            if (ruleMapEntryEntities.size() > 0 && HRStringUtils.isNotEmpty(entryIndex)) {
                DynamicObject dynamicObject = ruleMapEntryEntities.get(Integer.parseInt(entryIndex));
                DynamicObjectCollection subEntryEntities = dynamicObject.getDynamicObjectCollection("rulesubentryentity");
                if (index < subEntryEntities.size()) {
                    this.getModel().setValue("entryboidrulesub",
                            subEntryEntities.get(index).getString("entryboidrulesub"), index);
                }
            }
        }
    }

    /**
     * afterDoOperation 操作后
     *
     * @param afterDoOperationEventArgs 操作结果
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult opResult = afterDoOperationEventArgs.getOperationResult();
        if (opResult != null && opResult.isSuccess()) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // Reload and update re-read the parent's current levels; delete removes this mapping
            // page.
            switch (afterDoOperationEventArgs.getOperateKey()) {
                case "reload":
                    this.levelScoreMapReload((String) showParameter.getCustomParam("parentId"));
                    break;
                case "update":
                    this.levelScoreMapUpdate((String) showParameter.getCustomParam("parentId"));
                    break;
                case "delete":
                    IFormView iFormView = this.getView().getView((String) showParameter.getCustomParam("parentId"));
                    Set<String> pageIdSet = SerializationUtils.fromJsonString(iFormView.getPageCache().
                            get("rulemapentitypage"), Set.class);
                    // 'ruleLevelNumber' in the parent cache counts the mapping pages. Deleting is
                    // refused when the count would fall below 1 or only one page is registered; a
                    // count of 1 gives 0, so the tip is shown.
                    String numStr = iFormView.getPageCache().get("ruleLevelNumber");
                    int num = Integer.parseInt(numStr) - 1;
                    if (num < 1 || (!HRObjectUtils.isEmpty(pageIdSet) && pageIdSet.size() <= 1)) {
                        this.getView().showTipNotification(ResManager.loadKDString("关闭“启用”开关，即可取消评分分制与绩效等级的映射配置。",
                                "LevelRuleMapPlugin_1", "hrmp-hbss-formplugin", new Object[0]));
                        return;
                    }
                    // When the delete is allowed, the count is lowered, this page leaves the
                    // registered set, and the page closes.
                    iFormView.getPageCache().put("ruleLevelNumber", String.valueOf(num));
                    pageIdSet.remove(this.getView().getPageId());
                    iFormView.getPageCache().put("rulemapentitypage", SerializationUtils.toJsonString(pageIdSet));
                    this.getView().close();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * propertyChanged 属性变化事件
     *
     * @param evt 事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "rulegradelevel":
                this.checkRuleLevel(evt);
                break;
            case "rulegrade":
                this.initComboItem();
                break;
            default:
                break;
        }
        // Every property change, on any field, marks the parent's change type.
        this.setChangeType();
    }

    /**
     * setChangeType 更新父界面变更类型
     */
    private void setChangeType() {
        String pageId = this.getView().getFormShowParameter().getCustomParam("parentId");
        IFormView iFormView = this.getView().getView(pageId);
        String hisAction = iFormView.getFormShowParameter().getCustomParam("his_action");
        // 仅插入数据页面才标记变更类型
        if (HRStringUtils.equals("open_insert_data_page", hisAction)) {
            Set<String> changeType = new HashSet<>(16);
            String oldType = iFormView.getModel().getDataEntity().getString("changetype");
            // 'changetype' is stored as a comma-wrapped list. It is split, the level-rule type is
            // added, and the result is sorted by TreeSet and wrapped again, so ',a,' plus b
            // becomes ',a,b,' and a type already present is not repeated.
            String[] values = oldType.split(",");
            for (String value : values) {
                if (HRStringUtils.isNotEmpty(value)) {
                    changeType.add(value);
                }
            }
            changeType.add(PerfLevelChangeTypeEnum.LEVEL_RULE_CHANGE.getChangeType());
            if (!HRObjectUtils.isEmpty(changeType) && changeType.size() > 0) {
                TreeSet<String> set = new TreeSet<>(changeType);
                iFormView.getModel().setValue("changetype", "," + Joiner.on(",").join(set) + ",");
            }
            iFormView.updateView("changetype");
            // sendFormAction pushes the parent's updated field to the client, because the change
            // was made from this child page.
            this.getView().sendFormAction(iFormView);
        }
    }

    /**
     * checkRuleLevel 判断标尺等级输入逻辑
     *
     * @param evt 事件
     */
    private void checkRuleLevel(PropertyChangedArgs evt) {
        DynamicObjectCollection entryEntities = this.getView().getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection("entryentity");
        // Compares each row with the one above, from the second row on. Rows at level 0 are
        // skipped, and a 0 above lets any value pass. For levels 1, 3, 2, the pair (3, 2) gives
        // -1, and the first broken pair ends the scan.
        for (int index = 1; index < entryEntities.size(); index++) {
            int current = entryEntities.get(index).getInt("rulegradelevel");
            if (current != 0) {
                int last = entryEntities.get(index - 1).getInt("rulegradelevel");
                int differ = current - last;
                if (differ < 0) {
                    // Reverts the changed cell, whichever row of the broken pair it is.
                    Object oldValue = evt.getChangeSet()[0].getOldValue();
                    // Only the first change in the change set is restored to its old value.
                    this.getModel().setValue("rulegradelevel", oldValue, evt.getChangeSet()[0].getRowIndex());
                    this.showRuleCheckTip();
                    return;
                }
            }
        }
    }

    /**
     * showRuleCheckTip 弹出标尺等级顺序校验提示界面
     */
    private void showRuleCheckTip() {
        // Opens the 'hbss_rulechecktip' form modally, to explain the ordering check.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbss_rulechecktip");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * registerListener 注册事件监听
     *
     * @param evt 事件
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Hooks this plugin to the page's own 'rulegrade' field, so that beforeF7Select can
        // replace its selector and afterF7Select can rebuild the combo.
        BasedataEdit ruleGradeEdit = this.getView().getControl("rulegrade");
        ruleGradeEdit.addAfterF7SelectListener(this);
        ruleGradeEdit.addBeforeF7SelectListener(this);
    }
}
