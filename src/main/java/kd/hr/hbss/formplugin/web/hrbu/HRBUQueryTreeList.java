/*
 * Runs the tree-list page for HR management organizations, where both the tree and the list are
 * narrowed to the HR view id. Toolbar items add an organization, import organizations from
 * business units, or remove organizations, and each one checks its own permission first. Import
 * opens an org picker, and its closed callback builds view rows, saves them with the "dobatchsave"
 * operation and then saves extension data. Removal asks for confirmation, checks permission again
 * in confirmCallBack, refuses the view root, writes a log and passes the org ids to startJob.
 * Clicking a name link opens the extension form in edit or view status, and most callbacks end by
 * refreshing tree and list.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.metadata.form.mcontrol.SearchAp;
import kd.bos.mvc.list.ListView;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.service.hrbu.HRBUValidationService;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.formplugin.web.hrbu.model.HROrgValidateType;

/**
* 描述：
* HR管理组织查询-树列表插件
* 移除、新增、引入
 */
public class HRBUQueryTreeList extends HRBUCommonTreeList implements ClickListener {
    /**
     * Field key for the org id on structure rows, read both for the tree root and for the list of
     * orgs the import picker excludes.
     */
    private static final String ORG_ID = "org.id";

    public HRBUQueryTreeList() {
        super("bos_org_structure", "0", false);
    }

    @Override
    public String getRootId() {
        // The root is looked up again on every call from the view's children-root record, and its
        // org id is returned as a string to match the return type.
        return String.valueOf(HRBUExtServiceHelper.queryChildrenViewRootByViewId(HRBUConstants.HR_VIEW_ID).getLong(ORG_ID));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // These three keys are the ones itemClick branches on.
        this.addItemClickListeners(
                "dobatchsave", "dodelete", "new"
        );
    }

    /**
     * 视图过滤
     */
    @Override
    protected QFilter getViewFilter() {
        // Filters on the structure entity's own view field.
        return new QFilter("view.id", "=", HRBUConstants.HR_VIEW_ID);
    }

    /**
     * 视图过滤
     */
    @Override
    protected QFilter getNodeClickFilter() {
        // Same view id, but qualified with the bos_org_structure prefix, which is the form
        // setFilter adds to the list query.
        return new QFilter("bos_org_structure.view.id", "=", HRBUConstants.HR_VIEW_ID);
    }

    /**
     * 组织搜索
     */
    public void search(SearchEnterEvent evt) {
        // 参数 1.查询内容 2.视图 3.组织关系
        OrgTreeSearchParam searchParam = new OrgTreeSearchParam(evt.getText(), (ListView) this.getView(), "11");
        searchParam.setClickNode(true);
        // 搜索方法
        OrgTreeUtils.searchFromLazyOrgTree(searchParam);
    }

    /**
     * 为选中行补全名称
     */
    public void listRowClick(ListRowClickEvent evt) {
        BillList billList = (BillList) evt.getSource();
        ListSelectedRowCollection currentListAllRowCollection = billList.getCurrentListAllRowCollection();
        // Maps primary key to row over every row of the current list, so selected rows can look up
        // their names.
        Map<Object, ListSelectedRow> rowMap = currentListAllRowCollection.stream().collect(Collectors.toMap(ListSelectedRow::getPrimaryKeyValue, Function.identity()));
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        if (listSelectedRowCollection.size() != 0) {
            listSelectedRowCollection.forEach((row) -> {
                // A selected row with no match in the current list keeps whatever name it already
                // had.
                if (Objects.nonNull(rowMap.get(row.getPrimaryKeyValue()))) {
                    row.setName(rowMap.get(row.getPrimaryKeyValue()).getName());
                }

            });
        }
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Each branch checks its permission item before doing anything, and a failed check shows a
        // notification and returns.
        if (HRStringUtils.equals(evt.getItemKey(), "dobatchsave")) {
            //引入
            if (!checkUserPermission("0A3C+Y9O0ANY", "hbss_hrbuquery")) {
                String msg = ResManager.loadKDString("无“HR管理组织”的“从业务单元引入”权限，请联系管理员。", "HRBUQueryTreeList_0", "hrmp-hbss-formplugin");
                this.getView().showErrorNotification(msg);
                return;
            }
            Object bosOrgId = this.getTreeListView().getTreeModel().getCurrentNodeId();
            // Import is abandoned when the current node is reported frozen; closedCallBack reads
            // the current node again when the picker returns.
            if (this.isFreezeTreeNode(bosOrgId, HRBUConstants.HR_VIEW_ID, true)) {
                return;
            }
            //组织列表弹窗,不包含当前视图已存在的组织
            ListShowParameter baseBuShowParameter = ShowFormHelper.createShowListForm("bos_org", true, 1, true);
            baseBuShowParameter.setCloseCallBack(new CloseCallBack(this, "dobatchsave"));
            baseBuShowParameter.getListFilterParameter().setFilter(this.batchImportQFilter());
            baseBuShowParameter.setCustomParam("islockfunc", Boolean.TRUE);
            baseBuShowParameter.setLookUp(true);
            this.getView().showForm(baseBuShowParameter);
        } else if (HRStringUtils.equals(evt.getItemKey(), "dodelete")) {
            //移除
            if (this.checkRemovePermission()) {
                return;
            }

            // With no row selected nothing happens and no message is shown.
            if (((IListView) this.getView()).getSelectedRows().size() != 0) {
                // The "dodelete" callback id is the value confirmCallBack matches before it
                // removes anything.
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("dodelete", this);
                String confirmTip = ResManager.loadKDString("移除当前组织，其下级组织同样会被移除，确定移除吗？", "HRBUQueryTreeList_3", "hrmp-hbss-formplugin");
                this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            }
        } else if (HRStringUtils.equals(evt.getItemKey(), "new")) {
            //新增
            if (!checkUserPermission("47156aff000000ac", "hbss_hrbuquery")) {
                String msg = ResManager.loadKDString("无“HR管理组织”的“新增”权限，请联系管理员。", "HRBUQueryTreeList_4", "hrmp-hbss-formplugin");
                this.getView().showErrorNotification(msg);
                return;
            }
            Object bosOrgId = this.getTreeListView().getTreeModel().getCurrentNodeId();
            long orgId = Long.parseLong(String.valueOf(bosOrgId));
            // For a frozen node the form gets 0 for both bosorg and parent instead of the node id;
            // for example, frozen node 1001 gives bosorg=0 and parent=0.
            if (this.isFreezeTreeNode(bosOrgId, HRBUConstants.HR_VIEW_ID, false)) {
                orgId = 0L;
            }
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setCustomParam("bosorg", orgId);
            showParameter.setCustomParam("parent", orgId);
            showParameter.setFormId("hbss_hrbuext");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Returns true when permission is missing, the reverse of checkUserPermission, so callers
     * return on true. It runs both before the confirm dialog and again inside confirmCallBack.
     */
    private boolean checkRemovePermission() {
        if (!checkUserPermission("0=KX5+RLFFVN", "hbss_hrbuquery")) {
            String msg = ResManager.loadKDString("无“HR管理组织”的“移除”权限，请联系管理员。", "HRBUQueryTreeList_1", "hrmp-hbss-formplugin");
            this.getView().showErrorNotification(msg);
            return true;
        }
        return false;
    }

    /**
     * 过滤出不存在于当前视图的已启用组织
     */
    private QFilter batchImportQFilter() {
        DynamicObject[] bosOrgDys = HRBUExtServiceHelper.getAllBosOrgStructureByView(HRBUConstants.HR_VIEW_ID);
        // Example: if the HR view holds orgs 1 and 2, the picker offers only enabled orgs whose id
        // is neither 1 nor 2.
        QFilter qFilter = new QFilter("id", "not in", Arrays.stream(bosOrgDys).map(dy -> dy.getLong(ORG_ID)).collect(Collectors.toList()));
        qFilter.and(new QFilter("enable", "=", "1"));
        return qFilter;
    }

    /**
     * 新增按钮打开界面
     */
    public void beforeShowBill(BeforeShowBillFormEvent event) {
        BillShowParameter billShowParameter = event.getParameter();
        // 如果是新增，则以当前节点作为上级组织
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            OpenStyle style = new OpenStyle();
            style.setShowType(ShowType.Modal);
            billShowParameter.setOpenStyle(style);
            Object parentid = this.getTreeModel().getCurrentNodeId();
            billShowParameter.setCustomParam("parent", parentid);
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // Adds to the existing filters rather than replacing them, and sorts rows by the
        // structure's long number in ascending order.
        event.getQFilters().add(this.getNodeClickFilter());
        event.setOrderBy("bos_org_structure.longnumber asc");
    }

    /**
     * 在列表中点击名称链接，弹出编辑界面
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling so that only the form built below opens.
        args.setCancel(true);
        BillList queryList = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow listRow = queryList.getCurrentSelectedRowInfo();
        // The query entity's key is used as the org id and is passed as bosorg in both branches.
        Object bosOrgId = listRow.getQueryEntityPrimayKeyValue();
        BillShowParameter showParameter = new BillShowParameter();
        DynamicObject hrbuExtDy = HRBUExtServiceHelper.getHrbuExtByQueryListId(bosOrgId);
        if (null == hrbuExtDy) {
            //无扩展数据，仅传入组织
            showParameter.setCustomParam("bosorg", bosOrgId);
        } else {
            //存在扩展数据，则按其主键打开
            Long hrbuExtId = hrbuExtDy.getLong("id");
            showParameter.setCustomParam("bosorg", bosOrgId);
            // With pkId set the form opens the existing extension record; without it the form gets
            // only bosorg.
            showParameter.setPkId(hrbuExtId);
        }
        showParameter.setFormId("hbss_hrbuext");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //判断是否有权限修改，有权限则打开编辑界面，没有则打开查看界面
        if (this.validateModifyPermission()) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        StyleCss css = new StyleCss();
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private boolean validateModifyPermission() {
        // Checks the current user's id from the request context against fixed permission ids for
        // hbss_hrbuquery.
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), "XYRL3+A8Z+Z", "hbss_hrbuquery", "4715a0df000000ac");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    /**
     * 公共确认回调（目前只有移除使用）
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Reacts only to Yes on the "dodelete" confirmation, and every other confirmation is left
        // to the parent.
        if (event.getResult() == MessageBoxResult.Yes && StringUtils.equals("dodelete", event.getCallBackId())) {
            //移除
            if (this.checkRemovePermission()) {
                return;
            }
            // Each selected row gives an unsaved object whose id is the list primary key and whose
            // bosorg is the query entity key.
            DynamicObject[] hrbuExtDys = this.setDelHRBUExtDys();
            TreeNode rootOrgTreeNode = HRBUExtServiceHelper.getRootOrgByViewId(HRBUConstants.HR_VIEW_ID);
            List<Long> orgIdList = Arrays.stream(hrbuExtDys).map(el -> el.getLong("bosorg")).collect(Collectors.toList());
            // If any selected org is the view root, nothing is removed, including the other orgs.
            // For example, root 100 with selection [100, 205] shows the error, refreshes the page
            // and leaves 205 in place.
            if (orgIdList.stream().anyMatch(el -> el == Long.parseLong(rootOrgTreeNode.getId()))) {
                this.getView().showErrorNotification(ResManager.loadKDString("%s：不允许移除根组织。", "HRBUQueryTreeList_6", "hrmp-hbss-formplugin", rootOrgTreeNode.getText()));
                this.updatePage();
                return;
            }
            // The log is written before startJob is called, so it is written whatever the job
            // later does.
            this.writeRemoveOpLog();
            this.startJob(orgIdList, HRBUConstants.HR_VIEW_ID, HROrgValidateType.RENOVE);
        }

    }

    /**
     * 构造待移除的组织数据
     */
    private DynamicObject[] setDelHRBUExtDys() {
        // Selected rows are read from the "billlistap" control, not from the event.
        BillList queryList = this.getControl("billlistap");
        ListSelectedRowCollection selectRows = queryList.getSelectedRows();
        // The array has one slot per selected row and keeps the selection order.
        DynamicObject[] hrbuExtDys = new DynamicObject[selectRows.size()];
        for (int i = 0; i < selectRows.size(); ++i) {
            ListSelectedRow listRow = selectRows.get(i);
            Object id = listRow.getPrimaryKeyValue();
            Object mainEntityId = listRow.getQueryEntityPrimayKeyValue();
            hrbuExtDys[i] = this.setDelHRBUExtDy(id, mainEntityId);
        }
        return hrbuExtDys;
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        IFormView view = this.getView();
        // The import branch below runs only when the action is "dobatchsave" and data came back. A
        // "dobatchsave" close with no return data, such as a cancelled picker, falls into this
        // branch and reaches doTaskEnd and refreshTreeAndList, because no other action id matches it.
        if (!StringUtils.equals(event.getActionId(), "dobatchsave") || event.getReturnData() == null) {
            // The result of ConfirmDisable comes from the page cache: a missing value shows a
            // generic failure, "success" shows success, and any other text is shown as the error
            // message.
            if (StringUtils.equals(event.getActionId(), "ConfirmDisable")) {
                String opResult = view.getPageCache().get("opResult");
                if (opResult == null) {
                    view.showErrorNotification(ResManager.loadKDString("禁用失败", "HRBUQueryTreeList_9", "hrmp-hbss-formplugin"));
                } else if ("success".equals(opResult)) {
                    view.showSuccessNotification(ResManager.loadKDString("禁用成功", "HRBUQueryTreeList_10", "hrmp-hbss-formplugin"));
                } else {
                    view.showErrorNotification(opResult);
                }

                this.refreshTreeAndList();
                return;
            }

            if (StringUtils.equals(event.getActionId(), "UpdateView")) {
                this.refreshTreeAndList();
                return;
            }

            // "Close" returns without doTaskEnd and without a refresh.
            if (StringUtils.equals(event.getActionId(), "Close")) {
                return;
            }

            this.doTaskEnd(event);
            this.refreshTreeAndList();
        } else {
            //引入
            Object currentNodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
            ListSelectedRowCollection bosOrgCollection = (ListSelectedRowCollection) event.getReturnData();
            DynamicObject[] hrbuExtDys = HRBUExtServiceHelper.setBosViewDys(bosOrgCollection, "11", HRBUConstants.BU_VIEW_ID, currentNodeId);
            // A null result shows the failure message and returns before doTaskEnd and the
            // refresh.
            if (null == hrbuExtDys) {
                view.showErrorNotification(ResManager.loadKDString("引入失败", "HRBUQueryTreeList_7", "hrmp-hbss-formplugin"));
                return;
            }

            OperationResult opResult = OperationServiceHelper.executeOperate("dobatchsave", "hbss_hrbuviewext", hrbuExtDys, OperateOption.create());
            if (opResult.isSuccess()) {
                view.showSuccessNotification(ResManager.loadKDString("引入成功", "HRBUQueryTreeList_8", "hrmp-hbss-formplugin"));
                // Extension data is saved only after the view batch save succeeds; on failure only
                // the operation's message is shown.
                HRBUExtServiceHelper.saveHRBUExt(bosOrgCollection);
            } else {
                view.showErrorNotification(opResult.getMessage());
            }
            // Success and failure both end with doTaskEnd and a refresh of tree and list.
            doTaskEnd(event);
            this.refreshTreeAndList();
        }
    }

    private DynamicObject setDelHRBUExtDy(Object id, Object bosOrgId) {
        HRBaseServiceHelper editEntityhelper = new HRBaseServiceHelper("hbss_hrbuext");
        // Starts from an empty hbss_hrbuext object that carries only id and bosorg, with nothing
        // loaded from the database.
        DynamicObject dy = editEntityhelper.generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("bosorg", bosOrgId);
        return dy;
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        updateSearch();
        // Hides the controls named by getHideTag before data is bound.
        this.getView().setVisible(false, HRBUValidationService.getHideTag());
    }

    private void updateSearch() {
        // Rebuilds the search control's metadata at runtime to set its placeholder text; the key
        // must match the "searchap" control id used in the update.
        SearchAp search = new SearchAp();
        search.setKey("searchap");
        search.setSearchEmptyText(new LocaleString(ResManager.loadKDString("搜索组织名称", "HRBUQueryTreeList_11", "hrmp-hbss-formplugin")));
        this.getView().updateControlMetadata("searchap", search.createControl());
    }

}
