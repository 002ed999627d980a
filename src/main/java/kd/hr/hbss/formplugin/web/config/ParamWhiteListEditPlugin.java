/*
 * Edit-form logic for a white-list record that links a base-data form (basedata) to an optional
 * referenced form (refbasedata) and to a three-row entry of settings (audit, enable, log).
 * afterBindData fills those rows when the entry is empty and locks or unlocks their modifyenable
 * and defval cells depending on whether refbasedata is set. propertyChanged applies the same
 * locking when refbasedata changes, keeps app in step with basedata, and clears defval when a
 * row's modifyenable is not "0". entryRowClick narrows the defval combo to the clicked row's
 * parameter type. beforeDoOperation rejects a save that has a circular dependency or incomplete
 * rows.
 */
package kd.hr.hbss.formplugin.web.config;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.config.HRBdWhiteListServiceHelper;

public class ParamWhiteListEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, RowClickEventListener {


    /**
     * Field keys of the form model. The locking code below addresses entry rows by the fixed
     * indexes 0, 1 and 2, which match the three rows seeded in afterBindData.
     */
    private static final String BASEDATAFIELD = "basedata";
    private static final String REFBASEDATAFIELD = "refbasedata";
    private static final String MODIFYENABLE = "modifyenable";
    private static final String PARAMTYPE = "paramtype";
    private static final String ENTRYENTITY = "entryentity";
    private static final String DEFVAL = "defval";
    private static final String APP = "app";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Read before the save check because the row loop also needs it: when a reference is set,
        // a row's default value is not required.
        DynamicObject refBasedataDyo = (DynamicObject) this.getModel().getValue(REFBASEDATAFIELD);
        // 保存操作
        if (HRStringUtils.equals("save", formOperate.getOperateKey())) {
            // 判断是否存在循环依赖
            DynamicObject basedataDyo = (DynamicObject) this.getModel().getValue(BASEDATAFIELD);
            if(refBasedataDyo != null && basedataDyo != null) {
                // The circular-dependency check compares the two forms by number and runs only
                // when both are set. A hit cancels the save before any row is checked.
                boolean existsCircularDep = HRBdWhiteListServiceHelper.existsCircularDep(basedataDyo.getString("number"), refBasedataDyo.getString("number"));
                if(existsCircularDep) {
                    this.getView().showErrorNotification(ResManager.loadKDString("存在循环依赖，无法保存。",
                            "ParamWhiteListEditPlugin_3", "hrmp-hbss-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }
            // 校验每行的是否允许调整及默认值
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(ENTRYENTITY);
            // The loop stops at the first row that fails, and only one message is shown. The
            // message numbers rows from 1, so entry index 0 is reported as row 1.
            for (int i = 0; i < entryEntity.size(); i++) {
                DynamicObject dynamicObject = entryEntity.get(i);
                String modifyEnable = dynamicObject.getString(MODIFYENABLE);
                if (HRStringUtils.isEmpty(modifyEnable)) {
                    this.getView().showTipNotification(ResManager.loadKDString(
                            "请按要求填写第%s行“是否允许调整”。", "ParamWhiteListEditPlugin_1", "hrmp-hbss-formplugin", i + 1));
                    args.setCancel(true);
                    return;
                }
                // When refbasedata is set, propertyChanged has already cleared and locked defval
                // on rows 0 to 2. Requiring a default value in that case would block every save,
                // so the check applies only when there is no reference.
                if ("0".equals(modifyEnable) && refBasedataDyo == null) {
                    String defVal = dynamicObject.getString(DEFVAL);
                    if (HRStringUtils.isEmpty(defVal)) {
                        this.getView().showTipNotification(ResManager.loadKDString(
                                "请按要求填写第%s行“默认值”。", "ParamWhiteListEditPlugin_2", "hrmp-hbss-formplugin", i + 1));
                        args.setCancel(true);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String propertyName = args.getProperty().getName();
        // 字段的修改集合，单选情况下只有一个对象，批量新增单元格数组
        ChangeData[] changeSet = args.getChangeSet();
        if (BASEDATAFIELD.equalsIgnoreCase(propertyName)) {
            // 基础数据监听，改变其app
            DynamicObject basedataDyo = (DynamicObject) this.getModel().getValue(BASEDATAFIELD);
            if (basedataDyo != null) {
                // The app id is looked up from the chosen form's number. Clearing basedata also
                // clears app, so app never keeps the value of a form that was removed.
                String appId = BizAppServiceHelp.getAppIdByFormNum(basedataDyo.getString("number"));
                this.getModel().setValue(APP, appId);
            } else {
                this.getModel().setValue(APP, null);
            }
        } else if (MODIFYENABLE.equalsIgnoreCase(propertyName)) {
            // 是否允许调整
            ChangeData changeData = changeSet[0];
            Object newValue = changeData.getNewValue();
            // A null value or "0" keeps the defval cell editable. Any other value, for example
            // "1", sets showVal to false, which empties defval and disables that row's cell.
            boolean showVal = newValue == null || "0".equals(newValue.toString());
            int rowIndex = changeData.getRowIndex();
            if (!showVal) {
                // The cell is emptied before it is disabled, so a default that can no longer be
                // edited is not saved with the row.
                this.getModel().setValue(DEFVAL, null, rowIndex);
            }
            this.getView().setEnable(showVal, rowIndex, DEFVAL);
        } else if (REFBASEDATAFIELD.equalsIgnoreCase(propertyName)) {
            // 引用基础数据，控制是否允许调整及默认值的可编辑性，并且强行转换值
            ChangeData changeData = changeSet[0];
            Object newValue = changeData.getNewValue();
            if (newValue != null) {
                // Setting a reference forces rows 0 to 2 to modifyenable "0" with an empty defval,
                // then locks both cells. The save check skips defval when a reference is present,
                // so these rows still pass.
                this.getModel().setValue(MODIFYENABLE, "0", 0);
                this.getModel().setValue(MODIFYENABLE, "0", 1);
                this.getModel().setValue(MODIFYENABLE, "0", 2);

                this.getModel().setValue(DEFVAL, null, 0);
                this.getModel().setValue(DEFVAL, null, 1);
                this.getModel().setValue(DEFVAL, null, 2);

                this.getView().setEnable(false, 0, MODIFYENABLE);
                this.getView().setEnable(false, 1, MODIFYENABLE);
                this.getView().setEnable(false, 2, MODIFYENABLE);

                this.getView().setEnable(false, 0, DEFVAL);
                this.getView().setEnable(false, 1, DEFVAL);
                this.getView().setEnable(false, 2, DEFVAL);

            } else {
                // Removing the reference only unlocks the cells. The "0" and empty defaults
                // written when it was set stay in place until the user edits them.
                this.getView().setEnable(true, 0, MODIFYENABLE);
                this.getView().setEnable(true, 1, MODIFYENABLE);
                this.getView().setEnable(true, 2, MODIFYENABLE);

                this.getView().setEnable(true, 0, DEFVAL);
                this.getView().setEnable(true, 1, DEFVAL);
                this.getView().setEnable(true, 2, DEFVAL);
            }
        }
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These registrations are what make the framework call beforeF7Select for the basedata
        // lookup and entryRowClick for the entry grid.
        BasedataEdit basedataEdit = this.getView().getControl(BASEDATAFIELD);
        basedataEdit.addBeforeF7SelectListener(this);
        EntryGrid entryGrid = this.getView().getControl(ENTRYENTITY);
        entryGrid.addRowClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObjectCollection entryentity = this.getModel().getEntryEntity(ENTRYENTITY);
        if (entryentity.isEmpty()) {
            // The seeded rows get paramtype audit, enable and log at indexes 0, 1 and 2.
            // entryRowClick uses these values as prefixes when it filters the defval combo items.
            this.getModel().batchCreateNewEntryRow(ENTRYENTITY, 3);
            this.getModel().setValue(PARAMTYPE, "audit", 0);
            this.getModel().setValue(PARAMTYPE, "enable", 1);
            this.getModel().setValue(PARAMTYPE, "log", 2);
        }

        // 引用基础数据有值时，锁定是否允许调整及默认值
        Object refBasedata = this.getModel().getValue(REFBASEDATAFIELD);
        // Repeats the lock or unlock done in propertyChanged, so a loaded record that already has
        // refbasedata shows rows 0 to 2 locked.
        if (refBasedata != null) {
            this.getView().setEnable(false, 0, MODIFYENABLE);
            this.getView().setEnable(false, 1, MODIFYENABLE);
            this.getView().setEnable(false, 2, MODIFYENABLE);

            this.getView().setEnable(false, 0, DEFVAL);
            this.getView().setEnable(false, 1, DEFVAL);
            this.getView().setEnable(false, 2, DEFVAL);

        } else {
            this.getView().setEnable(true, 0, MODIFYENABLE);
            this.getView().setEnable(true, 1, MODIFYENABLE);
            this.getView().setEnable(true, 2, MODIFYENABLE);

            this.getView().setEnable(true, 0, DEFVAL);
            this.getView().setEnable(true, 1, DEFVAL);
            this.getView().setEnable(true, 2, DEFVAL);
        }

        // Any non-null value of view_whitelist opens the bill in view status. ParamWhiteListPlugin
        // forwards this parameter from the list when it opens the bill.
        Object viewWhiteListFlag = this.getView().getFormShowParameter().getCustomParam("view_whitelist");
        if (viewWhiteListFlag!= null) {
            ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        // A negative row index means no row was hit, and the combo is left as it is.
        if (row >= 0) {

            String paramType = this.getModel().getEntryRowEntity(ENTRYENTITY, row).getString(PARAMTYPE);
            String modifyEnable = this.getModel().getEntryRowEntity(ENTRYENTITY, row).getString(MODIFYENABLE);
            boolean showVal = "0".equals(modifyEnable);
            ComboProp comboProp = (ComboProp) this.getModel().getProperty(DEFVAL);
            // The initial capacity of 10 only sizes the list. The list grows to hold every item of
            // the combo property.
            List<ComboItem> items = Lists.newArrayListWithCapacity(10);
            List<ValueMapItem> comboItems = comboProp.getComboItems();
            for (ValueMapItem comboItem : comboItems) {
                ComboItem item = new ComboItem();
                item.setCaption(comboItem.getName());
                item.setValue(comboItem.getValue());
                // For example, on a row with paramType "audit" and modifyenable "0", only items
                // whose value begins with "audit" stay visible. For any other modifyenable value,
                // every item is hidden.
                if (comboItem.getValue().startsWith(paramType) && showVal) {
                    item.setItemVisible(true);
                } else {
                    item.setItemVisible(false);
                }
                items.add(item);
            }
            ComboEdit defValEdit = this.getControl(DEFVAL);
            // The whole item list is replaced on each click, so the visible choices always follow
            // the row that was clicked last.
            defValEdit.setComboItems(items);
        }
    }


    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(fieldKey, "basedata")) {
            // This filter is added to the list's existing filters. It keeps forms of model type
            // BaseFormModel whose app belongs to one of the cloud numbers returned by
            // getAllHRCloudIdInStr.
            QFilter qFilter = new QFilter("modeltype", "=", "BaseFormModel");
            qFilter.and(new QFilter("bizappid.bizcloud.number", "in", getAllHRCloudIdInStr()));
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }



    /**
     * 返回所有的人力云编码的集合
     */
    private static List<String> getAllHRCloudIdInStr() {

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_cloud");
        // A null filter queries every row of hbss_cloud and reads only cloud.number from each.
        DynamicObject[] clouds = serviceHelper.queryOriginalArray("cloud.number", null);
        return Arrays.stream(clouds).map(it -> it.getString("cloud.number")).collect(Collectors.toList());
    }
}
