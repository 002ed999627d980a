/*
 * Edit form for a capability rank scheme, whose entry grid holds a level number and name per row.
 * The "order" column is renumbered after binding, row add, row delete and row moves. Adding a row
 * is blocked at 100 rows. Save and submit require a number and name on every row, then write the
 * names into rankinfo. Duplicate trimmed numbers or names are flagged as cells change. The disable
 * button is shown or hidden from the status and a configured auditcheck parameter, and a
 * successful save clears the entry table's cache.
 */
package kd.hr.hbss.formplugin.web.capacity;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbss.bussiness.config.HRConfigServiceHelper;
import kd.hr.hbss.common.util.CapacityUtils;

/**
 * 能力等级方案表单插件
 */
public class CapacityRankSchemeEditPlugin extends AbstractFormPlugin implements RowClickEventListener {

    /**
     * 绑定数据
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置顺序号
        this.setOrderValue();
        //取消状态修改
        this.getModel().setDataChanged(false);

        this.setDisableBtnVisible();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // With 100 or more rows, adding a row is cancelled; other operations go on.
        if ("newentry".equals(formOperate.getOperateKey()) && getModel().getEntryEntity("entryentity").getRowCount() >= 100) {
            getView().showTipNotification(ResManager.loadKDString("已超过最大行数。", "CapacityRankSchemeEditPlugin_0", "hrmp-hbss-formplugin"));
            args.setCancel(true);
        }
        if ("save".equals(formOperate.getOperateKey()) || "submit".equals(formOperate.getOperateKey())) {
            // A failed check cancels the save or submit, so rankinfo is only rebuilt from rows
            // that all have a name.
            if(checkRankInfo()){
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                // Names are joined in row order through CapacityUtils.appendStr with "；" as
                // separator. The i == 0 test starts the string with the first row's name.
                String rankInfo = "";
                for (int i = 0; i < entryEntity.size(); i++) {
                    String entryName = (entryEntity.get(i)).getString("entryname");
                    if(!StringUtils.isEmpty(entryName)) {
                        if(i == 0){
                            rankInfo = entryName;
                        } else {
                            rankInfo = CapacityUtils.appendStr(rankInfo, "；", entryName);
                        }
                    }
                }
                getModel().setValue("rankinfo",rankInfo);
            } else {
                args.setCancel(true);
            }
        }
    }

    private boolean checkRankInfo() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        String missingFieldNames = "";
        // A set, so each missing label is listed once however many rows lack it.
        Set<String> errorControlName = new HashSet(4);
        for (int i = 0; i < entryEntity.size(); i++) {
            String entryNumber = (entryEntity.get(i)).getString("entrynumber");
            String entryName = (entryEntity.get(i)).getString("entryname");
            if(StringUtils.isEmpty(entryNumber)) {
                errorControlName.add(ResManager.loadKDString("等级编码", "CapacityRankSchemeEditPlugin_4", "hrmp-hbss-formplugin"));
            }
            if(StringUtils.isEmpty(entryName)) {
                errorControlName.add(ResManager.loadKDString("等级名称", "CapacityRankSchemeEditPlugin_5", "hrmp-hbss-formplugin"));
            }
        }
        // Labels are joined with "”、“" and the message wraps {0} in quotes. If both fields are
        // missing somewhere, the tip reads 请完善“等级编码”、“等级名称”。, with order set by the HashSet.
        if(!CollectionUtils.isEmpty(errorControlName)){
            Iterator<String> iterator = errorControlName.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                if(index == 0) {
                    missingFieldNames = iterator.next();
                } else {
                    missingFieldNames = CapacityUtils.appendStr(missingFieldNames, "”、“", iterator.next());
                }
                index ++;
            }
        }
        if(!StringUtils.isEmpty(missingFieldNames)) {
            getView().showTipNotification(MessageFormat.format(ResManager.loadKDString("请完善\u201c{0}\u201d。","CapacityRankSchemeEditPlugin_3", "hrmp-hbss-formplugin"), missingFieldNames));
            return false;
        }
        return true;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // Moving a row changes positions, so the 1-based order values are rewritten.
        if("moveentrydown".equals(operateKey) || "moveentryup".equals(operateKey)) {
            this.setOrderValue();
        }
        // 保存成功后清除等级分录表的缓存
        if ("save".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Drops cached data for the rank entry table after a successful save.
            DataEntityCacheManager manager = new DataEntityCacheManager("t_hbss_caprankinfoentry");
            manager.removeByDt();
        }
        // Called after every operation so a status change from any operation updates the disable
        // button.
        this.setDisableBtnVisible();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs args) {
        this.setOrderValue();
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        this.setOrderValue();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Every number or name edit rescans all rows, and at most one duplicate number and one
        // duplicate name are reported per change.
        if("entrynumber".equals(args.getProperty().getName()) || "entryname".equals(args.getProperty().getName())){
            Set<String> numberSet = new HashSet(8);
            Set<String> nameSet = new HashSet(8);
            DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
            Boolean numberNoError = Boolean.TRUE;
            Boolean nameNoError = Boolean.TRUE;
            for (DynamicObject row : entryEntity) {
                String entryNumber = row.getString("entrynumber");
                String entryName = row.getString("entryname");
                // The sets hold only earlier rows, so the later of two equal values is the one
                // reported. The tip shows the untrimmed value.
                if(numberNoError && !StringUtils.isEmpty(entryNumber)) {
                    // Values are compared trimmed, so " A" and "A" are the same in either order.
                    if (numberSet.contains(entryNumber.trim())) {
                        numberNoError = Boolean.FALSE;
                        // 等级编码“{0}”已存在，请重新输入。
                        getView().showTipNotification(ResManager.loadKDString("等级编码“{0}”已存在，请重新输入。", "CapacityRankSchemeEditPlugin_1", "hrmp-hbss-formplugin", entryNumber));
                    }
                }
                if(nameNoError && !StringUtils.isEmpty(entryName)) {
                    if (nameSet.contains(entryName.trim())) {
                        nameNoError = Boolean.FALSE;
                        getView().showTipNotification(ResManager.loadKDString("等级名称“{0}”已存在，请重新输入。", "CapacityRankSchemeEditPlugin_2", "hrmp-hbss-formplugin", entryName));
                    }
                }
                if (!StringUtils.isEmpty(entryNumber)) {
                    numberSet.add(entryNumber.trim());
                }
                if (!StringUtils.isEmpty(entryName)) {
                    nameSet.add(entryName.trim());
                }
            }
        }
    }

    /**
     * 设置行顺序号
     */
    private void setOrderValue() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        for(int i = 0; i < entryEntity.size(); i++) {
            // Order is 1-based: rows at indexes 0, 1, 2 get 1, 2, 3.
            getModel().setValue("order", i + 1, i);
        }
    }

    /**
     * 停用按钮控制
     */
    private void setDisableBtnVisible(){
        String status = (String) getModel().getValue("status");
        // Status "A" always hides the disable button.
        if ("A".equals(status)) {
            // 状态为 A 时隐藏停用按钮
            getView().setVisible(false, new String[]{"bar_disable"});
        } else {
            Map<String, Object> paramMap = HRConfigServiceHelper.getParamByEntity("hbss_capacityrankscheme");
            // Otherwise the button shows only when the entity's parameter map is non-empty and
            // auditcheck is true.
            if (CollectionUtils.isEmpty(paramMap) || !(boolean)paramMap.get("auditcheck")) {
                getView().setVisible(false, new String[]{"bar_disable"});
                return;
            }
            getView().setVisible(true, new String[]{"bar_disable"});
        }
    }
}
