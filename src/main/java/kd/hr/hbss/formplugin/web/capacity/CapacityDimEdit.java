/*
 * Edit form for one node of the capacity dimension tree. It keeps "parentdim" in step with
 * "parent" and locks "type" to the parent's type. It limits the parentdim picker so a node cannot
 * be moved under itself, and it hands the saved node id back to the page that opened it.
 * registerListener hooks the picker. beforeBindData sets the type and may switch the form to view
 * mode. propertyChanged and beforeDoOperation copy parent into parentdim, and afterDoOperation
 * returns the id once a save succeeds.
 */
package kd.hr.hbss.formplugin.web.capacity;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.service.hrbu.capacity.CapacityDictionaryService;

/**
 * 能力维度编辑
 */
public class CapacityDimEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(CapacityDimEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin on the parentdim control is what makes beforeF7Select run when
        // that field's picker opens. The control is assumed to be a base-data field.
        BasedataEdit parentDim = getView().getControl("parentdim");
        parentDim.addBeforeF7SelectListener(this);
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The event source is cast to FormOperate to read the operation key, so this expects every
        // operation to come from a form operate.
        FormOperate formOperate = (FormOperate) args.getSource();

        super.beforeDoOperation(args);
        String operateKey = formOperate.getOperateKey();
        // Copying parent into parentdim again just before saving makes the stored parentdim equal
        // parent even if the field was changed some other way after the last propertyChanged.
        if ("save".equals(operateKey)) {
            // 设置关联父维度为父节点
            getModel().setValue("parentdim", getModel().getValue("parent"));
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed save returns nothing, so the parent page only learns about nodes that were
        // actually stored.
        if ("save".equals(operateKey) && operationResult.isSuccess()) {
            final String handleNodeId = getModel().getDataEntity().getString("id");
            // 将保存的节点id返回给父页面
            HashMap<String, Object> returnDataMap = new HashMap<>(1);
            returnDataMap.put("handleDimNodeId", handleNodeId);
            // The parent page receives a one-entry map whose key is "handleDimNodeId" and whose
            // value is the saved id as a string.
            getView().returnDataToParent(returnDataMap);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 设置默认类型
        setAndUpdateType();
        // Reads only the auditcheck column from the parameter-config row whose basedatafield is
        // "hbss_capacitygroup". If no such row exists, the status lock below is skipped entirely.
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hbss_parameterconfig");
        DynamicObject paramConfig = configHelper.queryOne("auditcheck",
                new QFilter[]{new QFilter("basedatafield", "=", "hbss_capacitygroup")});
        if (null != paramConfig) {
            boolean isAudit = (Boolean) paramConfig.get("auditcheck");
            DynamicObject dataEntity = getModel().getDataEntity();
            // Only records already saved qualify, meaning a non-null primary key and an id other
            // than 0. New records stay editable even when auditcheck is on.
            if (isAudit && null != dataEntity.getPkValue() && 0L != dataEntity.getLong("id")) {
                String status = dataEntity.getString("status");
                // Status "B" or "C" turns the whole form read-only by setting the show parameter
                // to VIEW. Any other status leaves it editable.
                if ("B".equals(status) || "C".equals(status)) {
                    getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String changeProperty = args.getProperty().getName();
        // The two property checks are independent, so a change to either field runs only its own
        // branch.
        if ("parentdim".equals(changeProperty)) {
            setAndUpdateType();
        }

        if ("parent".equals(changeProperty)) {
            // 设置parentdim为parent
            getModel().setValue("parentdim", getModel().getValue("parent"));
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        // Only the parentdim picker is customised; other base-data pickers open unchanged.
        if (StringUtils.equals(name, "parentdim")) {
            DynamicObject dataEntity = getModel().getDataEntity();
            if (null == dataEntity) {
                return;
            }
            ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

            // 默认聚焦到当前已存在的父维度
            DynamicObject parentDim = dataEntity.getDynamicObject("parentdim");

            if (null != parentDim) {
                // The current parent's key is passed as "focusDimNodeId". The list plugin reads
                // this key to preselect that node in the picker tree.
                showParameter.setCustomParam("focusDimNodeId", String.valueOf(parentDim.getPkValue()));
            }

            // 已经存在的单据, F7过滤掉当前节点及其所有子节点
            if (null != dataEntity.getPkValue() && dataEntity.getLong("id") != 0L) {
                ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
                String currNodeId = getModel().getDataEntity().getString("id");
                // 获取当前节点的所有子节点,并设置到过滤条件
                TreeNode root = CapacityDictionaryService.buildAllDimTreeRoot(false,true);
                Set<String> childrenNodeIds = CapacityDictionaryService.getAllChildrenNodeIds(root, currNodeId);
                // Sized for the children plus the current node. For example, node 10 with
                // descendants 11 and 12 gives "id not in [10, 11, 12]", so picking any of them as
                // parent, which would form a loop, is impossible.
                List<Long> filterNodeIds = new ArrayList<>(childrenNodeIds.size() + 1);
                filterNodeIds.add(Long.parseLong(currNodeId));
                childrenNodeIds.forEach((childrenNodeId) -> {
                    filterNodeIds.add(Long.parseLong(childrenNodeId));
                });

                QFilter qFilter = new QFilter("id", "not in", filterNodeIds);
                // The filter is appended to the picker's existing filters instead of replacing
                // them.
                listFilterParameter.getQFilters().add(qFilter);
            }
        }
    }

    /**
     * 1、若有选择丛属维度，则设定类型显示为丛属维度的类型，且不可编辑。
     * 2、若无选择丛属维度，则类型可编辑。
     */
    private void setAndUpdateType() {
        // Reads "parent", not "parentdim". It runs on every bind and every parentdim change. When
        // a parent exists, its type overwrites the current type before the field is disabled.
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject parent = dataEntity.getDynamicObject("parent");
        if (parent != null) {
            getModel().setValue("type", parent.get("type"));
            getView().setEnable(Boolean.FALSE, new String[]{"type"});
        } else {
            getView().setEnable(Boolean.TRUE, new String[]{"type"});
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 关闭时忽略修改检查
        e.setCheckDataChange(false);
    }
}
