/*
 * Backs an edit form whose grades live in gradeconfigentry. On bind, and after a successful save
 * or confirmchangenoaudit, it loads the record's versions by boid into hisentryentity, whose
 * hyperlink opens one read-only in a new tab. In change mode it builds mappingentry, one row per
 * grade, mapping each old grade's seq to a new one picked from combos fed by the grade rows. Grade
 * edits and row operations clear the new-grade picks, and confirm operations are cancelled unless
 * mappings are filled and non-decreasing and grade names are present and unique. While the page
 * cache's pageStatus reads as edit, field edits also collect into the comma-delimited changetype.
 */
package kd.hr.hbss.formplugin.web.rulergrade;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.application.service.RulerGradeApplicationService;
import kd.hr.hbss.bussiness.application.service.TipsApplicationService;
import kd.hr.hbss.bussiness.domain.rulergrade.enums.ChangeTypeEnum;
import kd.hr.hbss.formplugin.web.util.HistoryVersionShowUtil;

public class RuleGradeEdit extends HRDataBaseEdit implements HyperLinkClickListener {

    /**
     * Entry grid listing the record's versions; it is filled by
     * HistoryVersionShowUtil.initInsEntry and carries the rechisversion hyperlink.
     */
    private static final String HIS_ENTRY_ENTITY = "hisentryentity";

    //标识是否是版本查看页面
    private static final String IS_VERSION_VIEW = "isVersionView";
    private static final String  RECORD_AP = "recordap";
    private static final String  BAR_DISABLE = "bar_disable";
    private static final String  BAR_REVISE = "bar_revise";
    private static final String  CONFIRM_CHANGE_NO_AUDIT = "confirmchangenoaudit";
    private static final String  RECORD_HIS = "recordhis";
    private static final String  REC_HIS_VERSION = "rechisversion";
    private static final String  GRADE_CONFIG_ENTRY = "gradeconfigentry";
    private static final String  NEW_RULE = "newrule";
    private static final String  OLD_RULE = "oldrule";
    private static final String  MAPPING_ENTRY = "mappingentry";
    private static final String  SEQ = "seq";
    private static final String  CHANGE_AP = "changeap";
    private static final String  ADVCON_AP = "advconap";

    /**
     * newentry is cancelled once gradeconfigentry already holds more than 19 rows, so the grid
     * tops out at 20: with 19 rows one more can be added, with 20 it is refused.
     */
    private static final Integer MAX_ENTRY_VALUE = 19;

    /**
     * Instance field despite its constant-style name; supplies the tip texts read by initTips.
     */
    TipsApplicationService TIPS_APPLICATION_SERVICE =  TipsApplicationService.getInstance();
    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        // Only clicks on the rechisversion column open a version; other hyperlink columns in the
        // grid are ignored.
        if(HRStringUtils.equals(REC_HIS_VERSION,hyperLinkClickEvent.getFieldName())){
            showVrInfViewData();
        }
    }
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        EntryGrid entryGrid = this.getView().getControl(HIS_ENTRY_ENTITY);
        // The history grid may not be on the form, so the listener is attached only when the
        // control is found.
        if (!ObjectUtils.isEmpty(entryGrid)) {
            entryGrid.addHyperClickListener(this);
        }
    }
    /**
     * Opens the version referenced by the current history row as an hbss_rulegrade bill in view
     * status in a new main tab, passing isVersionView=true as a custom parameter for the opened
     * form.
     */
    private void showVrInfViewData(){
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("hbss_rulegrade");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(HIS_ENTRY_ENTITY);
        int i = this.getModel().getEntryCurrentRowIndex(HIS_ENTRY_ENTITY);
        DynamicObject currEntryEntity = entryEntities.get(i);
        //获取历史版本记录引用的数据对象
        DynamicObject refData = currEntryEntity.getDynamicObject(RECORD_HIS);
        showParameter.setPkId(refData.getLong("id"));
        showParameter.setStatus(OperationStatus.VIEW);
        //显示版本查看界面的页面
        showParameter.setCustomParam(IS_VERSION_VIEW, true);
        showParameter.setCaption(ResManager.loadKDString("标尺等级历史版本查看",
                "RuleGradeEdit_0", "hrmp-hbss-formplugin", new Object[0]));
        this.getView().showForm(showParameter);
    }

    /**
     * Order matters here: the change area is hidden first and shown again only in change mode,
     * history rows are loaded before any mode-specific setup, and the data-changed flag is cleared
     * last so the values set during binding do not count as user edits.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IFormView iFormView = this.getView();
        //传递参数
        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        iFormView.setVisible(false,CHANGE_AP);
        DynamicObject[] dynamicObjects= RulerGradeApplicationService.getInstance().
                getHisRulerGrade(this.getModel().getDataEntity().getLong("boid"));
        //数据初始化
        HistoryVersionShowUtil.initInsEntry(dynamicObjects, (AbstractFormDataModel) this.getModel(), this.getView());
        if ((Objects.nonNull(formShowParameter.getCustomParam("isChange")))
                && (Boolean) formShowParameter.getCustomParam("isChange")) {
            iFormView.setVisible(false, "bar_changesave");
            iFormView.getModel().setValue("changedescription", null );
            // Resets changetype to an empty comma-delimited list; setChangeType later splits it on
            // commas and drops empty pieces, so it starts from an empty set.
            this.getView().getModel().setValue("changetype", ",,");
            setRulerEntry();
            iFormView.setVisible(true,CHANGE_AP);
        }
        //判断是否是从历史版本页面点过来的
        if(HRStringUtils.equals((String)formShowParameter.getCustomParam("fromPage"),"fromHisAction")){
            iFormView.setVisible(false,RECORD_AP,BAR_DISABLE,BAR_REVISE);
            updateComboItems();
            reSetOldComboItems();
        }
        // The revise button stays hidden in every mode, regardless of the branches above.
        iFormView.setVisible(false,BAR_REVISE);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(MAPPING_ENTRY);
        this.getModel().updateEntryCache(entryEntity);
        initTips("ismustmap");
        initTips(ADVCON_AP);
        iFormView.getModel().setDataChanged(false);
    }

    /**
     * Looks up tips for the key on hbss_rulegrade and, when any exist, shows only the first as a
     * text tip on the control of the same key; a null or empty list leaves the control untouched.
     */
    private void initTips(String key) {
        List<String> tips = TIPS_APPLICATION_SERVICE.getTips("hbss_rulegrade",key);
        if(!ObjectUtils.isEmpty(tips) && tips.size()>0){
            Map<String, Object> textProps = new HashMap<>(16);
            Tips textTips = new Tips();
            textTips.setType("text");
            textTips.setContent(new LocaleString(tips.get(0)));
            textProps.put("tips", textTips);
            this.getView().updateControlMetadata(key, textProps);
        }

    }

    /**
     * Finds the current version's position in the history array and fills the old-grade combo from
     * the element just before it, each item captioned by the grade name with its seq as value.
     * When the position is 0, the combo keeps the items set by updateComboItems.
     */
    private void reSetOldComboItems() {
        DynamicObject[] dynamicObjects= RulerGradeApplicationService.getInstance().getHisRulerGrade(this.getModel().getDataEntity().getLong("boid"));
        int versionIndex = getVersionIndex(dynamicObjects);
        if(versionIndex > 0){
            DynamicObjectCollection entryEntities = dynamicObjects[versionIndex - 1].getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
            ComboEdit oldRuler = getControl(OLD_RULE);
            List<ComboItem> comboItems = new ArrayList<>(16);
            for (DynamicObject dynamicObject : entryEntities) {
                comboItems.add(new ComboItem(new LocaleString(dynamicObject.getString("rulegrade")), dynamicObject.getString("seq")));
            }
            oldRuler.setComboItems(comboItems);
        }
    }

    /**
     * Returns the index of the first version whose hisversion equals the current record's; a
     * missing match also yields 0, so it looks the same as a match in the first slot.
     */
    private int getVersionIndex(DynamicObject[] dynamicObjects) {
        for (int i = 0; i < dynamicObjects.length; i++) {
            if(HRStringUtils.equals(dynamicObjects[i].getString("hisversion"),
                    this.getModel().getDataEntity().getString("hisversion"))){
                return i;
            }
        }
        return 0;
    }

    /**
     * 变革发起设置
     */
    private void setRulerEntry() {
            // Makes changedescription mandatory for the change, then rebuilds mappingentry from
            // scratch: for grade rows with seq 1, 2 and 3 it creates three mapping rows whose
            // oldrule is 1, 2 and 3 and whose newrule is empty.
            TextEdit textEdit = getControl("changedescription");
            textEdit.setMustInput(true);
            this.getView().updateView("changedescription");
            DynamicObjectCollection entryEntities = this.getModel()
                    .getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
            updateComboItems();
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();
            model.deleteEntryData(MAPPING_ENTRY);
            TableValueSetter vs = new TableValueSetter();
            vs.addField(OLD_RULE);
            for (DynamicObject dynamicObject : entryEntities) {
                vs.addRow(new Object[] {dynamicObject.getString(SEQ)});
            }
            model.batchCreateNewEntryRow(MAPPING_ENTRY, vs);
            model.endInit();
            this.getView().updateView(MAPPING_ENTRY);
    }
    /**
     * Gives both grade combos the same items, one per grade row with the grade name as caption and
     * seq as value, duplicates included, and stores the set of names as JSON in the page cache
     * under the oldrule key.
     */
    private void updateComboItems() {
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
        ComboEdit newRuler = getControl(NEW_RULE);
        ComboEdit oldRuler = getControl(OLD_RULE);
        List<ComboItem> comboItems = new ArrayList<>(16);
        Set<String> oldSet=new HashSet<>();
        for (DynamicObject dynamicObject : entryEntities) {
            oldSet.add(dynamicObject.getString("rulegrade"));
            comboItems.add(new ComboItem(new LocaleString(dynamicObject.getString("rulegrade")), dynamicObject.getString(SEQ)));
        }
        this.getPageCache().put(OLD_RULE, SerializationUtils.toJsonString(oldSet));
        newRuler.setComboItems(comboItems);
        oldRuler.setComboItems(comboItems);
    }
    private void updateNewRulerComboItems() {//更新新版本标尺等级下拉项
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
        ComboEdit newRuler = getControl(NEW_RULE);
        List<ComboItem> comboItems = new ArrayList<>(16);
        Set<String> addedNames=new HashSet<>();
        // Keeps only the first row for each non-empty grade name: names A, B, A with seq 1, 2, 3
        // give items A=1 and B=2.
        for (DynamicObject dynamicObject : entryEntities) {
            ComboItem comboItem = new ComboItem(new LocaleString(dynamicObject.getString("rulegrade")), dynamicObject.getString(SEQ));
            if(!addedNames.contains(dynamicObject.getString("rulegrade")) && !comboItems.contains(comboItem)
                    && HRStringUtils.isNotEmpty(dynamicObject.getString("rulegrade"))) {
                comboItems.add(comboItem);
                addedNames.add(dynamicObject.getString("rulegrade"));
            }
        }
        newRuler.setComboItems(comboItems);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        //保存添加新版本
        boolean isSaveOrChange = !HRObjectUtils.isEmpty(afterDoOperationEventArgs.getOperationResult())
                && afterDoOperationEventArgs.getOperationResult().isSuccess()
                && (HRStringUtils.equals(operate.getOperateKey(), CONFIRM_CHANGE_NO_AUDIT)
                || HRStringUtils.equals(operate.getOperateKey(), "save") );
        // After a successful save or confirmchangenoaudit, the history rows are rebuilt from the
        // service so the grid shows the version just written, and the data-changed flag is cleared
        // again.
        if(isSaveOrChange){
            this.getModel().deleteEntryData(HIS_ENTRY_ENTITY);
            DynamicObject[] dynamicObjects= RulerGradeApplicationService.getInstance().
                    getHisRulerGrade(this.getModel().getDataEntity().getLong("boid"));
            HistoryVersionShowUtil.initInsEntry(dynamicObjects, (AbstractFormDataModel) this.getModel(), this.getView());
            this.getModel().setDataChanged(false);
        }
        String pageStatus = getView().getPageCache().get("pageStatus");
        // The cached pageStatus is compared as a case-insensitive tail of the EDIT status name, so
        // a value such as edit passes; a missing value skips the block.
        if (HRStringUtils.isNotEmpty(pageStatus) && HRStringUtils.endsWithIgnoreCase(OperationStatus.EDIT.toString(),pageStatus)){
            // Moving, adding or deleting grade rows shifts the seq values that mapping rows point
            // to, so every new-grade choice is cleared and the combo rebuilt.
            if(HRStringUtils.equals(operate.getOperateKey(),"moveentryup")
                    || HRStringUtils.equals(operate.getOperateKey(),"moveentrydown")
                    || HRStringUtils.equals(operate.getOperateKey(),"newentry")
                    || HRStringUtils.equals(operate.getOperateKey(),"deleteentry")){
                newConfigReload();
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        // Guard for the 20-row cap; the notification is shown and the operation cancelled before
        // it runs.
        if (HRStringUtils.equals("newentry",operate.getOperateKey())){
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
            if(entryentity.size() > RuleGradeEdit.MAX_ENTRY_VALUE) {
                args.setCancel(true);
                this.getView().showTipNotification(
                        ResManager.loadKDString("等级配置不能超过20个","RuleGradeEdit_4",
                        "hrmp-hbss-formplugin", new Object[0]));
                return;
            }
        }
       // Both confirm operations validate: in edit status the mapping is built if still empty and
       // each row needs a new grade, stopping at the first missing one; then ordering and
       // grade-name checks run whatever the page status, and any failure cancels.
       if(HRStringUtils.equals(operate.getOperateKey(),"auditconfirmchange")
                || HRStringUtils.equals(operate.getOperateKey(),"confirmchange")){
           String pageStatus = getView().getPageCache().get("pageStatus");
           if (HRStringUtils.endsWithIgnoreCase(OperationStatus.EDIT.toString(),pageStatus)) {
               reSetMappingEntry();
               DynamicObjectCollection entryEntities = this.getModel()
                       .getDataEntity(true).getDynamicObjectCollection(MAPPING_ENTRY);
               for (DynamicObject dynamicObject : entryEntities) {
                   if (HRObjectUtils.isEmpty(dynamicObject.get(NEW_RULE))){
                       this.getView().showErrorNotification(ResManager.loadKDString("请填写标尺等级（新版本）。",
                               "RuleGradeEdit_3", "hrmp-hbss-formplugin", new Object[0]));
                       args.setCancel(Boolean.TRUE);
                       break;
                   }
               }
           }
           if(!checkRuleMap(null) || !gradeConfigEntryCheck()){
               args.setCancel(Boolean.TRUE);
           }
       }
    }

    /**
     * Fails with a message on the first empty grade name, and fails silently when names repeat: A,
     * B, A has 3 entries but 2 distinct ones.
     */
    private boolean gradeConfigEntryCheck() {
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
        List<String> levelNameList = new ArrayList<>(16);
        for (DynamicObject dyc : entryEntities) {
            levelNameList.add(dyc.getString("rulegrade"));
            if (HRStringUtils.isEmpty(dyc.getString("rulegrade"))) {
                this.getView().showErrorNotification(ResManager.loadKDString("“标尺等级”不能为空。",
                        "PerfLevelEdit_3", "hrmp-hbss-formplugin", new Object[0]));
                return false;
            }
        }
        if (levelNameList.size() != levelNameList.stream().distinct().count()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the mapping only when it has no rows, so rows already filled in are kept.
     */
    private void reSetMappingEntry() {
         DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(MAPPING_ENTRY );
        if (entryEntities.size() == 0) {
            setRulerEntry();
        }
    }

    /**
     * Rebuilds the deduplicated new-grade combo and clears newrule on every mapping row inside an
     * init block, then redraws the mapping grid.
     */
    private void newConfigReload() {
        IFormView iFormView = this.getView();
        updateNewRulerComboItems();
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        model.beginInit();
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(MAPPING_ENTRY);
        for (DynamicObject dynamicObject : entryEntities) {
                dynamicObject.set(NEW_RULE, null);
            }
        model.endInit();
        iFormView.updateView(MAPPING_ENTRY);
    }
    /**
     * 设置变革类型
     */
    private void setChangeType(String propertyName) {
        // Only runs when the cached pageStatus reads as edit, using the same tail comparison as
        // afterDoOperation.
        String pageStatus = getView().getPageCache().get("pageStatus");
        if (HRStringUtils.isNotEmpty(pageStatus) && HRStringUtils.endsWithIgnoreCase(OperationStatus.EDIT.toString(),pageStatus)) {
            Set<String> changeType = new HashSet<>(16);
            String oldType = this.getModel().getDataEntity().getString("changetype");
            // Parses the stored value, e.g. ,X,Y, into {X, Y}; empty pieces from the leading,
            // trailing or doubled commas are skipped.
            for (String value : oldType.split(",")) {
                if(HRStringUtils.isNotEmpty(value))
                changeType.add(value);
            }
            getChangeType(propertyName, changeType);
            if (!HRObjectUtils.isEmpty(changeType) && changeType.size() > 0){
                // The set is sorted as strings and wrapped in commas, so adding Y to {X} writes
                // ,X,Y, no matter which edit came first; an empty set leaves the field as it was.
                TreeSet<String> set = new TreeSet<>(changeType);
                this.getModel().setValue("changetype", "," + Joiner.on(",").join(set) + ",");
                this.getView().updateView("changetype");
            }
        }
    }
    /**
     * Maps a field name to its change category: the basic fields add BASE_CHANGE, the two
     * grade-row fields add CONFIG_CHANGE, and any other field adds nothing. The set removes
     * repeats.
     */
    private void getChangeType(String propertyName, Set<String> changeType) {
        switch (propertyName){
            case "name":
            case "applygroup":
            case "ismustmap":
            case "description":
                changeType.add(ChangeTypeEnum.BASE_CHANGE.getChangeType());
                break;
            case "rulegrade":
            case "rulerdescription":
                changeType.add(ChangeTypeEnum.CONFIG_CHANGE.getChangeType());
                break;
            default:
                break;
        }
    }

    /**
     * A grade-name edit first clears all new-grade choices, then checks the name; if it is empty
     * or duplicated the handler returns before setChangeType, so the change type is not updated. A
     * newrule edit is checked against the row above, and newrule itself adds no change category.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String propertyName = changedArgs.getProperty().getName();
        if(HRStringUtils.equals(propertyName,"rulegrade")){
            newConfigReload();
            if(!duplicateCheck(changedArgs)) return;
        }
        if(HRStringUtils.equals(propertyName,NEW_RULE)){
            checkRuleMap(changedArgs);
        }
        setChangeType(propertyName);
    }

    /**
     * Uses only the first entry of the change set; an empty new name returns false without a
     * message, otherwise the row is checked against the others.
     */
    private boolean duplicateCheck(PropertyChangedArgs changedArgs) {
        ChangeData changeData = changedArgs.getChangeSet()[0];
        if (HRObjectUtils.isEmpty(changeData.getDataEntity().getString("rulegrade"))) {
            return false;
        }
        int rowIndex = changeData.getRowIndex();
        if(!checkRuleGradeDuplicate(rowIndex)){
            return false;
        }
        return true;
    }

    /**
     * Compares the name in rowIndex with every other grade row; on the first match it clears the
     * edited cell and shows a notification. For names A, B and row 1 changed to A, row 1 is
     * cleared.
     */
    private boolean checkRuleGradeDuplicate(int rowIndex) {
        DynamicObjectCollection entryEntities = this.getModel()
                .getDataEntity(true).getDynamicObjectCollection(GRADE_CONFIG_ENTRY);
        for(int i=0; i < entryEntities.size(); i++){
            if (i != rowIndex && HRStringUtils.equals(entryEntities
                    .get(rowIndex).getString("rulegrade"), entryEntities.get(i).getString("rulegrade"))) {
                IFormView iFormView = this.getView();
                    this.getModel().setValue("rulegrade", null, rowIndex);
                iFormView.showTipNotification(
                        ResManager.loadKDString("标尺等级设置不可重复。", "RuleGradeEdit_1","hrmp-hbss-formplugin", new Object[0]));
                return false;
            }
        }
        return true;
    }
    /**
     * New-rule values are seq numbers, and each one must be at least the one in the row above. For
     * example, 1,2,2 passes and 2,1 fails. Checking stops at the first empty (0) value. During a
     * field edit, the edited cell is set back to its old value. Passing null changedArgs only
     * validates.
     */
    private boolean checkRuleMap(PropertyChangedArgs changedArgs) {
        IFormView iFormView = this.getView();
        DynamicObjectCollection entryEntities = iFormView.getModel().getEntryEntity(MAPPING_ENTRY);
        //从第二行开始与上一行比较
        for(int i=1;i<entryEntities.size();i++){
            int current = entryEntities.get(i).getInt(NEW_RULE);
            if(HRObjectUtils.isEmpty(current) || current == 0) break;
            int last = entryEntities.get(i - 1).getInt(NEW_RULE);

            int differ = current - last;
            if(differ<0){
               if (changedArgs != null){
                   // Only the first change in the set is restored, at its own row, before the tip
                   // form opens.
                   Object oldValue = changedArgs.getChangeSet()[0].getOldValue();
                   this.getModel().setValue(NEW_RULE, oldValue, changedArgs.getChangeSet()[0].getRowIndex());
               }
                showRuleCheckTip();
                return false;
            }
        }
        return true;
    }
    /**
     * 打开标尺等级（旧版本）到标尺等级（新版本）映射的校验提示
     */
    private void showRuleCheckTip() {
        // Opens hbss_rulechecktip as a modal child with no parameters, so this form becomes its
        // parent view.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbss_rulechecktip");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }
}
