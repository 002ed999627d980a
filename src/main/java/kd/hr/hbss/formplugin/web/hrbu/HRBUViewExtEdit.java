/*
 * Edit form for a single entry of an HR business view, where an entry links an organization and
 * its parent organization to that view. Before binding, it loads the structure record passed by
 * the caller, fills the name and parentorg fields from it, and limits parentorg to the view's
 * organization function. After binding, it shows or hides panels and buttons according to the open
 * status and the view's sync strategy. Both organization pickers are filtered in beforeF7Select.
 * An update needs a permission check first, and a successful save, update or new refreshes the
 * tree of the parent list.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;

/**
 * HR业务视图编辑表单
 */
public class HRBUViewExtEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * Custom-parameter key holding the view id, read during binding, the F7 filtering and the
     * edit-mode checks.
     */
    private static final String HRBUCA_ID = "HRBUCAId";
    /**
     * Path of the organization id on a structure record.
     */
    private static final String ORG_ID = "org.id";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        OrgEdit bosOrg = this.getControl("name");
        bosOrg.addBeforeF7SelectListener(this);
        OrgEdit bosParentOrg = this.getControl("parentorg");
        bosParentOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // VIEW and EDIT are copied into the bill status. ADDNEW and other statuses leave the bill
        // status as it is, but all of them still set the view status.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.VIEW.compareTo(status) == 0) {
            ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
        } else if (OperationStatus.EDIT.compareTo(status) == 0) {
            ((IBillView) this.getView()).setBillStatus(BillOperationStatus.EDIT);
        }
        this.getView().setStatus(status);
        IDataModel dataModel = this.getModel();
        IFormView view = this.getView();
        // The structure id is turned into a full record in the model, so later steps read the
        // structure from the model and not from the parameter.
        Object bosOrgStructId = this.getView().getFormShowParameter().getCustomParam("bosorgstructure");
        if (null != bosOrgStructId) {
            dataModel.setValue("bosorgstructure", new HRBaseServiceHelper("bos_org_structure").queryOne(bosOrgStructId));
        }
        // 按视图设置上级组织的组织职能
        Object orgViewId = view.getFormShowParameter().getCustomParam(HRBUCA_ID);
        // Without a view id, parentorg keeps its default organization function and the view number
        // is not set.
        if (null != orgViewId) {
            this.setOrgEditOrgFuncs(orgViewId);
        }
        @SuppressWarnings({"unchecked"})
        DynamicObject orgStructDy = (DynamicObject) this.getModel().getValue("bosorgstructure");
        // The fields are prefilled from the structure. For example, a structure with org 100 under
        // parent 10 gives name=100 and parentorg=10.
        if(null != orgStructDy){
            dataModel.setValue("name", orgStructDy.getLong(ORG_ID));
            dataModel.setValue("parentorg", orgStructDy.getLong("parent.id"));
        }
        // Clears the dirty flag, so the values set above are not counted as user changes.
        dataModel.setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView formView = this.getView();
        // The parentorg caption is the localized prefix followed by this parameter. If the
        // parameter is absent, String.format inserts the text "null".
        String parentorg_identify = formView.getFormShowParameter().getCustomParam("parentorg_identify");
        Control parentorg = formView.getControl("parentorg");
        LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("上级%s", "HRBUViewExtEdit_1", "hrmp-hbss-formplugin", new Object[0]), parentorg_identify));
        ((OrgEdit) parentorg).setCaption(localeString);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // btnclose is hidden first, and only the EDIT branch (strategy "0") or the read-only
        // branch shows it again.
        formView.setVisible(Boolean.FALSE, new String[]{"btnclose"});
        if (OperationStatus.ADDNEW.compareTo(status) == 0) {
            formView.setVisible(Boolean.TRUE, new String[]{"editpanelap", "savebtn", "saveandnew", "btncanel"});
            formView.setVisible(Boolean.FALSE, new String[]{"viewpanelap", "btnclose", "btnupdate", "flexpanelbiz"});
        } else if (OperationStatus.EDIT.compareTo(status) == 0) {
            // In edit mode the entry's own organization cannot be changed.
            formView.setEnable(Boolean.FALSE, new String[]{"name"});
            // EDIT mode needs the view id parameter. Appending "" turns it into a string before
            // parsing, so a missing value fails to parse.
            long hrBuCaId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam(HRBUCA_ID) + "");
            DynamicObject hrBuCaDy = HRBUExtServiceHelper.getHrBuCaDyById(hrBuCaId);
            //同步策略
            String syncStrategy = hrBuCaDy.getString("syncstrategy");
            if ("0".equals(syncStrategy)) { //不能编辑
                formView.setVisible(Boolean.FALSE, new String[]{"btncanel", "btnupdate"});
                formView.setEnable(Boolean.FALSE, new String[]{"description"});
                formView.setVisible(Boolean.TRUE, new String[]{"btnclose"});
            } else {
                // Any strategy other than "0", null included, allows updating and editing the
                // description.
                formView.setVisible(Boolean.TRUE, new String[]{"btncanel", "btnupdate"});
                formView.setEnable(Boolean.TRUE, new String[]{"description"});
            }
            formView.setVisible(Boolean.FALSE, new String[]{"viewpanelap", "savebtn", "saveandnew"});
            // 同步策略为0或是根组织时，组织信息不可编辑
            DynamicObject orgStructureDy = (DynamicObject) this.getModel().getValue("bosorgstructure");
            Object orgViewId = this.getView().getFormShowParameter().getCustomParam(HRBUCA_ID);
            // The root node id is a string, so it is parsed to compare with the structure's org.
            // For example, root "100" and structure org 100 lock the identity fields.
            TreeNode rootOrgByViewId = HRBUExtServiceHelper.getRootOrgByViewId(Long.valueOf(String.valueOf(orgViewId)));
            if ("0".equals(syncStrategy) || (Objects.nonNull(orgStructureDy) && Long.parseLong(rootOrgByViewId.getId()) == orgStructureDy.getLong(ORG_ID))) {
                formView.setEnable(Boolean.FALSE, new String[]{"parentorg", "name", "number", "simplename"});
            }
        } else {
            // Every other status, VIEW included, shows the read-only panel.
            formView.setVisible(Boolean.TRUE, new String[]{"viewpanelap", "btnclose"});
            formView.setVisible(Boolean.FALSE, new String[]{"editpanelap", "savebtn", "saveandnew", "btncanel"});
            formView.setEnable(Boolean.FALSE, new String[]{"description"});
        }
    }

    /**
     * 按视图编码设置上级组织的组织职能
     *
     * @param orgViewId 组织视图ID
     */
    private void setOrgEditOrgFuncs(Object orgViewId) {
        // The view number also serves as the organization function code for parentorg.
        String viewNumber = HRBUExtServiceHelper.getViewNumberById(orgViewId);
        // With an empty view number, both the model and the property are left unchanged.
        if (HRStringUtils.isEmpty(viewNumber)) {
            return;
        }

        this.getModel().setValue("viewnumber", viewNumber);
        OrgProp bosOrgParentAp = (OrgProp) this.getModel().getProperty("parentorg");
        // Changes the property's organization function, which limits the organizations parentorg
        // accepts to that function.
        bosOrgParentAp.setOrgFunc(viewNumber);
    }

    /**
     * 设置F7可选组织的范围
     *
     * @param event 事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) event.getFormShowParameter();
        Object orgViewId = this.getView().getFormShowParameter().getCustomParam(HRBUCA_ID);
        // orgFuncId is set before the null check. With no view id, the picker receives the string
        // "null" and no filter is applied.
        showParameter.setCustomParam("orgFuncId", String.valueOf(orgViewId));
        if (null == orgViewId) {
            return;
        }
        // Both branches work from the organizations already in the view: name excludes them, and
        // parentorg keeps only them.
        DynamicObject[] bosOrgDys = HRBUExtServiceHelper.getAllBosOrgStructureByView(orgViewId);
        List<Object> bosOrgIdList = this.collectOrgIdsInView(bosOrgDys);
        switch (fieldKey) {
            case "name":
                // 排除视图中已有的组织，只保留HR组织
                QFilter idFilter = new QFilter("id", "not in", bosOrgIdList);
                QFilter isHRFilter = new QFilter("fishr", "=", "1");
                idFilter.and(isHRFilter);
                showParameter.getListFilterParameter().setFilter(idFilter);
                break;
            case "parentorg":
                // The entry's own organization is removed so that it cannot be chosen as its own
                // parent.
                this.removeSelfFromList(bosOrgIdList);
                QFilter inViewFilter = new QFilter("id", "in", bosOrgIdList);
                QFilter isHRFilterUpper = new QFilter("fishr", "=", "1");
                inViewFilter.and(isHRFilterUpper);
                showParameter.getListFilterParameter().setFilter(inViewFilter);
                break;
            default:
                break;
        }
    }

    /**
     * Returns one Long per structure row, in row order. An empty input gives an empty list.
     */
    private List<Object> collectOrgIdsInView(DynamicObject[] bosOrgDys) {
        // 收集视图中已有组织的id，无组织时记为0
        List<Object> idList = new ArrayList<>(bosOrgDys.length);

        if (bosOrgDys.length == 0) {
            return idList;
        }

        for (DynamicObject dy : bosOrgDys
        ) {
            Long bosOrgId = dy.getDynamicObject("org") == null ? 0L : dy.getLong(ORG_ID);
            idList.add(bosOrgId);
        }

        return idList;

    }

    private void removeSelfFromList(List<Object> bosOrgIdList) {
        @SuppressWarnings({"unchecked"})
        DynamicObject bosOrgStructDy = (DynamicObject) this.getModel().getValue("bosorgstructure");
        if (null != bosOrgStructDy) {
            Long bosOrgId = bosOrgStructDy.getLong(ORG_ID);
            // Because the value is a Long, List.remove(Object) is called and not remove(int). It
            // drops the first equal id, not an element by position.
            bosOrgIdList.remove(bosOrgId);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only doupdate is guarded here. save and donew pass through without this check.
        if (HRStringUtils.equals("doupdate", formOperate.getOperateKey())) {
            if (!this.checkUserPermission("4715a0df000000ac", "hbss_hrbuca")) {
                String msg = ResManager.loadKDString("无“HR业务管理视图”的“修改”权限，请联系管理员。", "HRBUViewQueryTreeList_14", "hrmp-hbss-formplugin", new Object[0]);
                this.getView().showErrorNotification(msg);
                // Cancelling stops the operation after the error has been shown.
                args.setCancel(true);
            }
        }
    }

    protected boolean checkUserPermission(String permItemId, String entityNum) {
        // Passes the current user id, a fixed identifier string, the entity number and the
        // permission item to the platform permission service.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "XYRL3+A8Z+Z", entityNum, permItemId);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        // Only these three operations refresh the parent, and only when the result exists and
        // reports success.
        if (HRStringUtils.equals("save", formOperate.getOperateKey()) || HRStringUtils.equals("doupdate", formOperate.getOperateKey()) || HRStringUtils.equals("donew", formOperate.getOperateKey())) {
            if (args.getOperationResult() != null && args.getOperationResult().isSuccess()) {
                // The parent view must be a list view, or the cast fails.
                IListView parentView = (IListView) this.getView().getParentView();
                this.updatePage(parentView);
                // Sends the parent view's pending changes to the client, so the refresh shows up
                // there.
                this.getView().sendFormAction(parentView);
                // Clearing the dirty flag again keeps the saved state from being seen as unsaved
                // edits.
                this.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * Moves focus to the root node, then rebuilds the tree and reloads the list so that new or
     * changed entries appear.
     */
    private void updatePage(IListView parentView) {
        parentView.getTreeListView();
        parentView.getTreeListView().focusRootNode();
        parentView.getTreeListView().refreshTreeView();
        parentView.getTreeListView().refresh();
    }
}
