/*
 * Drives the capacity item edit form. Panels and the rank grid are shown or hidden from the type,
 * negative-behaviour switch and rank scheme fields, and the rank rows are rebuilt from the chosen
 * scheme's entries, sorted by order. The group picker and the save, submit and confirm-change
 * operations are limited by the same data-rule filter. Changing an existing rank scheme on a type
 * 1 item asks for confirmation; the dialog's callback either rebuilds the rows or restores the old
 * scheme id cached under caprankscheme. After history insert or confirm-change, flags keyed by
 * this page id go into the parent page cache, and a later new-data load removes them.
 */
package kd.hr.hbss.formplugin.web.capacity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbss.bussiness.service.hrbu.capacity.CapacityDictionaryService;
import kd.hr.hbss.common.constants.CapacityItemConstants;

/**
 * The plugin keeps no fields, so all state it relies on lives in the data model and in this page's
 * and the parent page's caches.
 */
public class CapacityItemEditPlugin extends AbstractFormPlugin implements CapacityItemConstants, RowClickEventListener
        , BeforeF7SelectListener{

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"advcontoolbarap_fw", "advcontoolbarap_ng"});
        // getControl returns the group field typed as BasedataEdit; registering this plugin on it
        // is what lets beforeF7Select filter and preselect the group picker.
        BasedataEdit dim = this.getView().getControl("group");
        dim.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Runs before any data is set, so flags left in the parent cache by an earlier history
        // insert or confirm-change are removed first.
        showAndVisibleByCacheFlag();
        // The start date defaults to today with the time part cut off.
        this.getModel().setValue("bsed", HRDateTimeUtils.truncateDate(new Date()));

        // 判断是从构建面板中打开新窗口还是从历史页面打开的新增，如果是从历史页面打开，则不清除维度默认值
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // True only when the caller passed fromPage equal to fromHisAction; a missing parameter
        // gives false.
        Boolean hisPage = (("fromHisAction").equals(customParams.get("fromPage")));
        // The deletegroup flag makes the group reset happen once per page: the first new-data
        // event clears the default group, later ones on the same page leave it alone.
        String deleteGroup = this.getView().getPageCache().get("deletegroup");
        if (!"true".equals(deleteGroup) && !hisPage) {
            this.getModel().setValue("group", null);
            this.getView().getPageCache().put("deletegroup", "true");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (StringUtils.equals(name, "group")) {
            Long userId = RequestContext.get().getCurrUserId();
            // The picker and checkHasDimDataRuleRight build the same filter from the current user,
            // the tdcs app id, the hbss_capacitygroup entity and the same fixed fourth argument,
            // so the groups offered match the groups a save accepts.
            String appId = AppMetadataCache.getAppInfo("tdcs").getId();
            QFilter dataRuleFilter = CapacityDictionaryService.getDataRuleFilter(userId, appId, "hbss_capacitygroup", "47150e89000000ac");
            // A null filter adds no restriction to the picker.
            if (null != dataRuleFilter) {
                beforeF7SelectEvent.addCustomQFilter(dataRuleFilter);
            }
            // 恢复上次选中的维度树
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            DynamicObject group = this.getModel().getDataEntity().getDynamicObject("group");
            // Preselects and focuses the current group so the picker's tree reopens on it; a new
            // item with no group skips this.
            if (null != group && group.getPkValue() != null) {
                showParameter.setSelectedRow(group.getPkValue());
                showParameter.setCustomParam("focusDimNodeId", String.valueOf(group.getPkValue()));
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        // Visibility is recomputed from the loaded data before binding; each call reads a
        // different field, so their order does not matter.
        showAndVisibleDescFlex();
        showIsNagBehavior();
        // 控制能力等级信息分录的显隐
        showAndVisibleRankEntry();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String changeProperty = args.getProperty().getName();

        if ("isnagbehavior".equals(changeProperty)) {
            // 是否开启负面行为描述值改变时，触发对应的控件显示处理
            showIsNagBehavior();
        }

        // A type change first sets the rank panel for the new type, then
        // clearSchemeAndBehaviorInfo drops the scheme and rows for type 2 and rebuilds rows from
        // any scheme that is left.
        if ("type".equals(changeProperty)) {
            //控制能力等级信息面板的显隐
            showAndVisibleDescFlex();
            //类型为2时清空能力等级方案和分录，并重建等级分录
            clearSchemeAndBehaviorInfo();
        }

        //能力等级方案变更处理
        caprankSchemeChanged(args);

        // 维度改变时同步类型并锁定类型；清空维度时放开类型编辑
        if ("group".equals(changeProperty)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            DynamicObject group = dataEntity.getDynamicObject("group");
            // The group's own type is copied and the type field locked, so an item carries its
            // group's type; clearing the group empties the type and unlocks it. Either setValue on
            // type runs the type branch above as well.
            if (group != null ) {
                this.getModel().setValue("type", group.get("type"));
                this.getView().setEnable(false, "type");
            } else {
                this.getModel().setValue("type", null);
                this.getView().setEnable(true, "type");
            }
        }
    }

    /**
     * 操作前校验
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Save, submit, confirmchange and confirmchangenoaudit all run the same two checks; any
        // other operation passes through untouched.
        if ("save".equals(formOperate.getOperateKey())
                || "submit".equals(formOperate.getOperateKey())
                || isConfirmChangeBtn(formOperate.getOperateKey())) {
            //未开启负面行为时，清空负面行为描述
            checkIsNagBehavior();
            // 维度数据控制权限校验
            checkHasDimDataRuleRight(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        //记录页面已经完成插入历史和信息变更后的状态，用于初始化页面时取用
        cacheFlagByChangeBtn(operateKey);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Yes answers the OKCancel dialog raised in caprankSchemeChanged; the model already holds
        // the new scheme, so the rows are rebuilt from it.
        if ("caprankSchemeSureChange".equals(event.getCallBackId()) && "Yes".equals(event.getResultValue())) {
            // 创建rank分录
            buildRankSchemeEntry();
            // 控制页面分录展示和显隐
            showAndVisibleRankEntry();
        } else if("caprankSchemeSureChange".equals(event.getCallBackId()) && "Cancel".equals(event.getResultValue())){
            // 点击取消时，回填原来的能力等级方案
            Long oldCaprankScheme = Long.parseLong(this.getPageCache().get("caprankscheme"));
            // beginInit and endInit wrap the restore so putting back the old scheme does not fire
            // propertyChanged and open the confirmation dialog again.
            this.getModel().beginInit();
            this.getView().getPageCache().put("caprankschemeCallBack", String.valueOf(true));
            this.getModel().setValue("caprankscheme", oldCaprankScheme);
            // The value was set inside init, so the field is refreshed on screen explicitly.
            this.getView().updateView("caprankscheme");
            this.getModel().endInit();

            // The rows were not rebuilt when the user picked the new scheme, so they still hold
            // the names from the restored one.
            showAndVisibleRankEntry();
        }
    }

    /**
     * True only for the two confirm-change keys; any other key, null included, gives false.
     */
    private boolean isConfirmChangeBtn(String opKey) {
        if(!"confirmchange".equals(opKey) && !"confirmchangenoaudit".equals(opKey)) {
            return false;
        }

        return true;
    }

    private void cacheFlagByChangeBtn(String operateKey){
        // Without a parent view there is no cache to record the flags in.
        if(null == this.getView().getParentView()){
            return;
        }
        if("insertdata_his".equals(operateKey) || isConfirmChangeBtn(operateKey)){
            // Flags are keyed by this page id plus the operation key, and editViewPageId records
            // which page wrote them; for page id P the keys are Pinsertdata_his and
            // Pconfirmchange.
            String editViewPageId = this.getView().getPageId();
            IPageCache parentPageCache = this.getView().getParentView().getPageCache();
            parentPageCache.put("editViewPageId",this.getView().getPageId());
            if("insertdata_his".equals(operateKey)){
                parentPageCache.put(editViewPageId + "insertdata_his","insertdata_his");
            }
            if (isConfirmChangeBtn(operateKey)) {
                parentPageCache.put(editViewPageId + "confirmchange","confirmchange");
            }
        }
    }


    /**
     * 清除父页面缓存中插入历史和信息变更的标记
     */
    private void showAndVisibleByCacheFlag() {
        //没有父视图时不处理
        if(null == this.getView().getParentView()){
            return;
        }

        //取父页面缓存中的标记
        IPageCache parentPageCache = this.getView().getParentView().getPageCache();
        // No parent cache means no flags to clear.
        if(null == parentPageCache){
            return;
        }

        // Reads the page id last stored by cacheFlagByChangeBtn and the two flags under it, then
        // removes each entry that exists. When editViewPageId is absent, string concatenation
        // makes the keys nullinsertdata_his and nullconfirmchange.
        String editViewPageId = parentPageCache.get("editViewPageId");
        String insertHisCacheFlag = parentPageCache.get(editViewPageId + "insertdata_his");
        String confirmChgCacheFlag = parentPageCache.get(editViewPageId + "confirmchange");
        if(null != editViewPageId) {
            parentPageCache.remove("editViewPageId");
        }
        if(insertHisCacheFlag != null) {
            parentPageCache.remove(editViewPageId + "insertdata_his");
        }

        if(confirmChgCacheFlag != null) {
            parentPageCache.remove(editViewPageId + "confirmchange");
        }
    }

    /**
     * Called on every property change, but acts only when caprankscheme changes on a type 1 item.
     */
    private void caprankSchemeChanged(PropertyChangedArgs args){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String type = dataEntity.getString("type");
        String name = args.getProperty().getName();
        if ("caprankscheme".equals(name) && "1".equals(type)) {
            // Only the first change-set entry is read, to get the previous scheme.
            ChangeData changeData = args.getChangeSet()[0];
            DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
            // With no previous scheme there are no entered descriptions to lose, so rows are built
            // at once without asking.
            if(oldValue == null){
                //如果能力等级方案 以前如果没有值存在，能力等级方案切换，不需要弹框
                buildRankSchemeEntry();
                showAndVisibleRankEntry();
            } else {
                String caprankSchemeId = oldValue.getString("id");
                // The old id is cached so the Cancel answer in confirmCallBack can restore it; the
                // model keeps the new scheme until the user answers.
                IPageCache pageCache = this.getView().getPageCache();
                // 判断弹框是否点击确认，如果不点且不改变能力等级方案的值，保存原来的能力等级方案 id
                pageCache.put("caprankscheme", caprankSchemeId);
                this.getView().showConfirm(ResManager.loadKDString("切换能力等级方案后，已填的等级描述信息将被清除。请确认是否切换？",
                                "CapacityItemEditPlugin_1", "hrmp-hbss-formplugin", new Object[0])
                        , MessageBoxOptions.OKCancel, new ConfirmCallBackListener("caprankSchemeSureChange", this));
            }
        }
    }

    /**
     * Returns the selected scheme's entryentity rows ordered by their integer order field; for
     * example, orders 3, 1, 2 come back as 1, 2, 3. Without a scheme it returns an empty list.
     */
    private List<DynamicObject> getSortedCapacityRankSchemeEntity() {
        DynamicObject rankScheme = this.getModel().getDataEntity().getDynamicObject("caprankscheme");
        if (rankScheme != null) {
            DynamicObjectCollection caprankSchemeEntryEntity = rankScheme
                    .getDynamicObjectCollection("entryentity");
            return caprankSchemeEntryEntity.stream()
                    .sorted(Comparator.comparingInt(s -> s.getInt("order"))).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }

    private void clearSchemeAndBehaviorInfo(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String type = dataEntity.getString("type");
        // Type 2 removes the scheme and all rank rows and hides the grid; any other type only runs
        // the rebuild below.
        if("2".equals(type)) {
            // 清空能力等级方案和等级信息分录
            this.getModel().setValue("caprankscheme",null);
            deleteEntry("leftentryentity");
            showAndVisibleRankEntry();
        }

        // Always runs; after a type 2 reset there is no scheme, so the grid is left empty.
        buildRankSchemeEntry();
    }

    // 创建rank分录
    private void buildRankSchemeEntry() {
        IDataModel model = this.getModel();
        List<DynamicObject> rankSchemeEntries = getSortedCapacityRankSchemeEntity();

        // 删除掉旧的分录
        int oldEntryRowCount = model.getEntryRowCount("leftentryentity");
        // Removes rows 0..n-1, then puts the changed flag back as it was, so clearing rows alone
        // neither marks the form dirty nor drops the user's earlier edits.
        boolean dataChanged = model.getDataChanged();
        model.deleteEntryRows("leftentryentity", getIntArray(oldEntryRowCount));
        model.setDataChanged(dataChanged);
        // 根据新的rankSchemeEntries，建立分录
        if (!CollectionUtils.isEmpty(rankSchemeEntries)) {
            DynamicObjectCollection rankEntries = this.getModel().getEntryEntity("leftentryentity");
            // An empty grid gets one new row per scheme entry, and each row is named in scheme
            // order.
            if (CollectionUtils.isEmpty(rankEntries)) {
                // 如果原来分录数据为空，或者是新建时，需要新建分录
                model.batchCreateNewEntryRow("leftentryentity", rankSchemeEntries.size());
                // Init mode keeps each name write from firing propertyChanged.
                model.beginInit();
                int idx = 0;
                for (int i = 0; i < rankSchemeEntries.size(); i++) {
                    model.setValue("grouprankname", rankSchemeEntries.get(i).get("entryname"), idx);
                    idx++;
                }
                model.endInit();
            } else {
                // 分录数据不为空，则按行号修改等级名称
                for (int i = 0; i < rankEntries.size(); i++) {
                    // Existing rows are renamed by index, which needs the scheme to have at least
                    // as many entries as the grid has rows.
                    model.setValue("grouprankname", rankSchemeEntries.get(i).get("entryname"), i);
                }
            }
        }
    }

    // 获取分录行号
    private int[] getIntArray(int rowCount) {
        // Builds the indexes 0 to rowCount-1; for example, 3 gives {0, 1, 2}, and 0 gives an empty
        // array, so the deletion removes nothing.
        int[] intArray = new int[rowCount];
        for (int rowI = 0; rowI < intArray.length; rowI++) {
            intArray[rowI] = rowI;
        }
        return intArray;
    }

    /**
     * 根据类型控制能力等级信息面板的显示与隐藏
     *
     */
    private void showAndVisibleDescFlex() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String type = dataEntity.getString("type");
        // Only types 1 and 2 change the panel; any other or empty type leaves its visibility as it
        // was.
        if("2".equals(type)){
            this.getView().setVisible(false, "flex_rank");
        }else if("1".equals(type)){
            this.getView().setVisible(true, "flex_rank");
        }
    }

    /**
     * 根据负面行为是否开启，控制负面行为描述的显隐。
     */
    private void showIsNagBehavior(){
        // The description field is shown exactly when the negative-behaviour switch is on.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Boolean isNagBehavior = dataEntity.getBoolean("isnagbehavior");
        if (isNagBehavior) {
            this.getView().setVisible(true, "nagbehavior");
        } else {
            this.getView().setVisible(false, "nagbehavior");
        }
    }

    /**
     * The rank grid is visible exactly when a scheme is selected.
     */
    private void showAndVisibleRankEntry(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject capRankScheme = dataEntity.getDynamicObject("caprankscheme");
        if (capRankScheme != null) {
            this.getView().setVisible(true, "leftentryentity");
        } else {
            this.getView().setVisible(false, "leftentryentity");
        }
    }

    private void deleteEntry(String entryKey) {
        if(StringUtils.isEmpty(entryKey)){
            return;
        }
        // Deletes every row of the entry; unlike buildRankSchemeEntry it leaves the data-changed
        // flag as the deletion sets it.
        int oldEntryRowCount = this.getModel().getEntryRowCount(entryKey);
        this.getModel().deleteEntryRows(entryKey, getIntArray(oldEntryRowCount));
    }

    /**
     * 检查负面行为是否开启，没开启则清空负面行为描述
     */
    private void checkIsNagBehavior(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        boolean isNagBehavior = dataEntity.getBoolean("isnagbehavior");
        // Runs before saving, so a description hidden while the switch is off is not stored.
        if (!isNagBehavior) {
            this.getModel().setValue("nagbehavior", null);
        }
    }

    /**
     * 检查当前用户是否有所选维度数据控制权限，没有则提示
     */
    private void checkHasDimDataRuleRight(BeforeDoOperationEventArgs args){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject dim = dataEntity.getDynamicObject("group");
        // With no group selected there is nothing to check and the operation goes ahead.
        if (null != dim) {
            long currUserId = RequestContext.get().getCurrUserId();
            Long pkId = dim.getLong("id");
            String appId = AppMetadataCache.getAppInfo("tdcs").getId();
            QFilter dataRuleFilter = CapacityDictionaryService.getDataRuleFilter(currUserId, appId, "hbss_capacitygroup", "47150e89000000ac");
            // A null filter means the user's groups are not restricted, so the check is skipped.
            if (null != dataRuleFilter) {
                HRBaseServiceHelper capDimHelper = new HRBaseServiceHelper("hbss_capacitygroup");
                // The group passes only if a row matches both the rule filter and its id;
                // otherwise the error is shown with the group's name and the operation is
                // cancelled.
                boolean isExistsDim = capDimHelper.isExists(new QFilter[]{dataRuleFilter, new QFilter("id", "=", pkId)});
                if(!isExistsDim){
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("暂无所选维度”{0}”的操作权限",
                                    "CapacityItemEditPlugin_2", "hrmp-hbss-formplugin",
                                    new Object[]{dim.getString("name")}));
                    args.setCancel(Boolean.TRUE);
                }
            }
        }
    }
}
