/*
 * Drives a tree-plus-list page that shows one HR business view's organization structure. The view
 * id arrives as the custom parameter HRBUCAId, and each handler reads it again from the form
 * parameters. Two toolbar items start two flows. Import lets the user pick rows from
 * hbss_hrbulist; the close callback then checks sibling names, builds hbss_hrbuviewext records and
 * runs their dobatchsave operation. Remove asks for confirmation; the confirm callback then builds
 * records from the selected rows, refuses the view's root, writes a log and starts a background
 * job. Hyperlinks open the extension record in a modal window, and after binding, the view's sync
 * strategy decides which maintenance buttons are visible.
 */
package kd.hr.hbss.formplugin.web.hrbu;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.metadata.form.mcontrol.SearchAp;
import kd.bos.mvc.list.ListView;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.formplugin.web.hrbu.model.HROrgValidateType;

/**
 * HR业务组织树
 */
public class HRBUViewQueryTreeList extends HRBUCommonTreeList implements ClickListener {

    /**
     * Path of the org id on a bos_org_structure row, used wherever structure rows are mapped to
     * their organizations.
     */
    private static final String ORG_ID = "org.id";

    public HRBUViewQueryTreeList() {
        super("bos_org_structure", "0", false);
    }

    @Override
    public String getRootId() {
        // Looks up the root structure entry of the view named by HRBUCAId and returns its org id
        // as a string, so the tree is rooted at that organization.
        return String.valueOf(HRBUExtServiceHelper.queryChildrenViewRootByViewId(getView().getFormShowParameter().getCustomParam("HRBUCAId")).getLong(ORG_ID));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes the import and remove toolbar items to itemClick below, on top of whatever the
        // parent registers.
        this.addItemClickListeners("dobatchsave", "dodelete");
    }

    @Override
    protected QFilter getViewFilter() {
        Object hrbuCAId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
        // Without a view id the method returns null instead of a condition.
        if (null == hrbuCAId) {
            return null;
        }
        return new QFilter("view.id", "=", hrbuCAId);
    }

    @Override
    protected QFilter getNodeClickFilter() {
        Object hrbuCAId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
        if (null == hrbuCAId) {
            return null;
        }
        // The same view condition as getViewFilter, but written on the bos_org_structure path for
        // the list filter in setFilter.
        return new QFilter("bos_org_structure.view.id", "=", hrbuCAId);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (HRStringUtils.equals(evt.getItemKey(), "dobatchsave")) {
            // Import needs the import right on hbss_hrbuca; without it an error notice is shown
            // and no picker opens.
            if (!this.checkUserPermission("350Z814BH+9L", "hbss_hrbuca")) {
                String msg = ResManager.loadKDString("无“HR业务管理视图”的“从HR管理组织引入”权限，请联系管理员。", "HRBUViewQueryTreeList_0", "hrmp-hbss-formplugin");
                this.getView().showErrorNotification(msg);
                return;
            }
            Object bosOrgId = this.getTreeListView().getTreeModel().getCurrentNodeId();
            Object hrbuCAId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
            // Stops when isFreezeTreeNode reports the current tree node as frozen for this view.
            if (this.isFreezeTreeNode(bosOrgId, hrbuCAId, true)) {
                return;
            }
            ListShowParameter showListForm = ShowFormHelper.createShowListForm("hbss_hrbulist", true, 1, true);
            // The action id dobatchsave ties the picker's return to the import branch of
            // closedCallBack.
            showListForm.setCloseCallBack(new CloseCallBack(this, "dobatchsave"));
            // Limits the picker to organizations that are not yet in this view, are enabled, and
            // are unfrozen in the HR view; see batchImportQFilter.
            showListForm.getListFilterParameter().setQFilters(this.batchImportQFilter());
            // 从HR管理组织引入
            showListForm.setCustomParam("orgFuncId", String.valueOf(HRBUConstants.HR_VIEW_ID));
            this.getView().showForm(showListForm);
        } else if (HRStringUtils.equals(evt.getItemKey(), "dodelete")) {
            // The same permission check is repeated in confirmCallBack before anything is removed.
            if (checkRemovePermission()) {
                return;
            }
            // With no selected rows nothing happens, not even a prompt.
            if (((IListView) this.getView()).getSelectedRows().size() == 0) {
                return;
            }
            // The callback id dodelete is the value confirmCallBack matches before it removes
            // anything.
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("dodelete", this);
            String confirmTip = ResManager.loadKDString("移除当前组织，其下级组织同样会被移除，确定移除吗？", "HRBUViewQueryTreeList_3", "hrmp-hbss-formplugin");
            this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Delete, confirmCallBackListener);
        }
    }

    /**
     * 移除权限校验
     *
     * @return 无权限时返回true
     */
    private boolean checkRemovePermission() {
        if (!this.checkUserPermission("0=KX5+RLFFVN", "hbss_hrbuca")) {
            String msg = ResManager.loadKDString("无“HR业务管理视图”的“移除”权限，请联系管理员。", "HRBUViewQueryTreeList_1", "hrmp-hbss-formplugin");
            this.getView().showErrorNotification(msg);
            return true;
        }
        return false;
    }

    /**
     * Builds the picker conditions for import. For a view that already holds orgs 10 and 20, the
     * first filter admits only enabled orgs whose id is neither 10 nor 20. The second keeps orgs
     * whose structure is unfrozen and belongs to the HR view. The third repeats the HR-view
     * condition as a join on bos_org_structure.
     */
    private List<QFilter> batchImportQFilter() {
        List<QFilter> qFilterList = Lists.newArrayListWithCapacity(16);
        Object bosViewId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
        DynamicObject[] bosOrgDys = HRBUExtServiceHelper.getAllBosOrgStructureByView(bosViewId);
        QFilter notInViewFilter = new QFilter("id", "not in", Arrays.stream(bosOrgDys).map(dy -> dy.getLong(ORG_ID)).collect(Collectors.toList()));
        notInViewFilter.and(new QFilter("enable", "=", "1"));
        qFilterList.add(notInViewFilter);
        QFilter unfrozenFilter = new QFilter("structure.isfreeze", "=", "0");
        // The unfrozen test and the HR-view test are ANDed into one filter, so both conditions
        // must hold together.
        unfrozenFilter.and(new QFilter("structure.view.id", "=", HRBUConstants.HR_VIEW_ID));
        qFilterList.add(unfrozenFilter);
        // 这里的过滤是限制在hrbulist的基本资料界面
        QFilter hrViewFilter = new QFilter("bos_org_structure.view.id", "=", HRBUConstants.HR_VIEW_ID);
        hrViewFilter.setJoinEntityPath("bos_org_structure");
        qFilterList.add(hrViewFilter);
        return qFilterList;
    }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Renames only the parent.name column, and only when the list has it; its caption becomes
        // 上级 followed by the view's name.
        IListColumn listColumn = args.getListColumn("parent.name");
        if (!HRObjectUtils.isEmpty(listColumn)) {
            // The assignment needs the parameter to arrive as an Integer. Other handlers accept any
            // type by parsing its string form.
            Integer customParam = getView().getFormShowParameter().getCustomParam("HRBUCAId");
            String hrbuCAId = String.valueOf(customParam);
            HRBaseServiceHelper hrbucafuncHelper = new HRBaseServiceHelper("bos_org_biz");
            // The view's display name is userdefinename when that is not blank, otherwise fname.
            DynamicObject result = hrbucafuncHelper.queryOriginalOne("fname,userdefinename", new QFilter("id", "=", Long.valueOf(hrbuCAId)));
            String name = result.getString("fname");
            if (StringUtils.isNotBlank(result.getString("userdefinename"))) {
                name = result.getString("userdefinename");
            }
            LocaleString localeString = new LocaleString(String.format(ResManager.loadKDString("上级%s", "HRBUViewQueryTreeList_4", "hrmp-hbss-formplugin"), name));
            listColumn.setCaption(localeString);
        }
    }

    public void search(SearchEnterEvent evt) {
        // Searches the view the tree shows.
        OrgTreeSearchParam searchParam = new OrgTreeSearchParam(evt.getText(), (ListView) this.getView(), HRBUExtServiceHelper.getViewNumberById(this.getView().getFormShowParameter().getCustomParam("HRBUCAId")));
        searchParam.setClickNode(true);
        OrgTreeUtils.searchFromLazyOrgTree(searchParam);
    }

    /**
     * 新增-预设父级单位
     *
     * @param beforeShowBillFormEvent
     */
    @Override
    public void beforeShowBill(BeforeShowBillFormEvent beforeShowBillFormEvent) {
        BillShowParameter billShowParameter = beforeShowBillFormEvent.getParameter();
        // Only new bills are adjusted; edit and view opens keep their default style and
        // parameters.
        if (billShowParameter.getStatus().equals(OperationStatus.ADDNEW)) {
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            billShowParameter.setOpenStyle(openStyle);

            // 设置当前树形父节点id
            Object parentId = this.getTreeModel().getCurrentNodeId();
            billShowParameter.setCustomParam("parent", parentId);
            // Concatenating with an empty string lets the parameter arrive as Integer, Long or
            // String before it is parsed to Long; a non-numeric value throws
            // NumberFormatException.
            Object hrbuCAId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("HRBUCAId") + "");
            // 视图BD
            billShowParameter.setCustomParam("HRBUCAId", hrbuCAId);
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // Adds the view condition on the bos_org_structure path, so the list shows only entries
        // that belong to this view.
        event.getQFilters().add(this.getNodeClickFilter());
        event.setOrderBy("longnumber asc");
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default link handling; the extension form opened below takes its place.
        args.setCancel(true);
        BillList queryList = (BillList) args.getHyperLinkClickEvent().getSource();
        ListSelectedRow listRow = queryList.getCurrentSelectedRowInfo();
        // The query-entity key is the bos_org_structure id of the clicked row.
        Object bosOrgStructId = listRow.getQueryEntityPrimayKeyValue();
        BillShowParameter showParameter = new BillShowParameter();
        DynamicObject hrbuExtDy = HRBUExtServiceHelper.getHrBuViewExtByQueryListId(bosOrgStructId);
        // An existing extension record is opened by its id; otherwise the form receives only the
        // structure id under bosorgstructure.
        if (null == hrbuExtDy) {
            // 找不到hbss_hrbuviewext则传bosOrgStructure
            showParameter.setCustomParam("bosorgstructure", bosOrgStructId);
        } else {
            Long hrbuExtId = hrbuExtDy.getLong("id");
            showParameter.setPkId(hrbuExtId);
        }
        showParameter.setFormId("hbss_hrbuviewext");
        Object bosViewId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
        showParameter.setCustomParam("HRBUCAId", bosViewId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Users with the modify right get edit mode; all other users get view mode.
        if (this.validateModifyPermission()) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        // 设置当前业务组织方案名为标题
        HRBaseServiceHelper hrbucafuncHelper = new HRBaseServiceHelper("bos_org_biz");
        DynamicObject result = hrbucafuncHelper.queryOriginalOne("fname,userdefinename", new QFilter("id", "=", bosViewId));
        String name = result.getString("fname");
        if (StringUtils.isNotBlank(result.getString("userdefinename"))) {
            name = result.getString("userdefinename");
        }
        showParameter.setCaption(name);
        // 设置当前上级组织名称显示为上级+当前业务组织方案名
        showParameter.setCustomParam("parentorg_identify", name);
        this.getView().showForm(showParameter);
    }

    private boolean validateModifyPermission() {
        // Checks the current user against hbss_hrbuca using the two fixed identifiers as they
        // stand.
        return PermissionServiceHelper.checkPermission(Long.valueOf(RequestContext.get().getCurrUserId()), "XYRL3+A8Z+Z", "hbss_hrbuca", "4715a0df000000ac");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Adds nothing to the parent's handling.
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Adds nothing to the parent's handling.
        super.afterDoOperation(args);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        IFormView view = this.getView();
        // Both import and new have their return data cast to a ListSelectedRowCollection. When the
        // return data is null this branch is skipped, and the code falls through to doTaskEnd and
        // the refresh.
        if ((StringUtils.equals(event.getActionId(), "dobatchsave") || StringUtils.equals(event.getActionId(), "donew")) && event.getReturnData() != null) {
            Object currentNodeId = this.getTreeListView().getTreeModel().getCurrentNodeId();
            Object bosViewId = view.getFormShowParameter().getCustomParam("HRBUCAId");
            String viewNumber = HRBUExtServiceHelper.getViewNumberById(bosViewId);
            ListSelectedRowCollection bosOrgCollection = (ListSelectedRowCollection) event.getReturnData();

            // A name clash stops the import before any record is built or saved, and the tree is
            // not refreshed.
            if (!validate(bosOrgCollection, currentNodeId)) {
                view.showErrorNotification(ResManager.loadKDString("不允许相同层级下存在重名组织，请修改名称。",
                        "HRBUViewQueryTreeList_6",
                        "hrmp-hbss-formplugin",
                        new Object[]{}));
                return;
            }

            // Builds the hbss_hrbuviewext records that place the picked orgs under the current
            // node of this view; a null result means they could not be built.
            DynamicObject[] hrbuExtDys = HRBUExtServiceHelper.setBosViewDys(bosOrgCollection, viewNumber, HRBUConstants.HR_VIEW_ID, currentNodeId);
            if (null == hrbuExtDys) {
                view.showErrorNotification(ResManager.loadKDString("引入失败",
                        "HRBUViewQueryTreeList_7",
                        "hrmp-hbss-formplugin",
                        new Object[]{}));
                return;
            }
            // Saves the records through the dobatchsave operation of hbss_hrbuviewext instead of
            // writing them directly.
            OperationResult opResult = OperationServiceHelper.executeOperate("dobatchsave", "hbss_hrbuviewext", hrbuExtDys, OperateOption.create());
            if (opResult.isSuccess()) {
                view.showSuccessNotification(ResManager.loadKDString("引入成功",
                        "HRBUViewQueryTreeList_8",
                        "hrmp-hbss-formplugin",
                        new Object[]{}));
            } else {
                view.showErrorNotification(opResult.getMessage());
            }
        } else if (StringUtils.equals(event.getActionId(), "ConfirmDisable")) {
            // These two actions only refresh the tree and list, and they skip doTaskEnd.
            this.refreshTreeAndList();
            return;
        } else if (StringUtils.equals(event.getActionId(), "UpdateView")) {
            this.refreshTreeAndList();
            return;
        } else if (StringUtils.equals(event.getActionId(), "Close")) {
            // Closing triggers no further work.
            return;
        }
        // Reached after the import branch and for any other action id; doTaskEnd runs before the
        // refresh.
        doTaskEnd(event);
        this.refreshTreeAndList();
    }

    /**
     * 校验当前节点下引入的组织是否与同级的非行政组织重名，重名时返回false
     */
    private boolean validate(ListSelectedRowCollection bosOrgCollection, Object currentNodeId) {
        // The current tree node is taken as the parent under which the picked orgs will sit.
        Long parentNode = Long.valueOf(String.valueOf(currentNodeId));
        Object[] bosOrgIds = bosOrgCollection.getPrimaryKeyValues();
        HRBaseServiceHelper bosOrgStHelper = new HRBaseServiceHelper("bos_org_structure");
        HRBaseServiceHelper bosOrgHelper = new HRBaseServiceHelper("bos_org");
        QFilter idFilter = new QFilter("id", "in", bosOrgIds);
        DynamicObject[] bosOrgDys = bosOrgHelper.query("id,name,number", new QFilter[]{idFilter});

        // 校验相同层级下引入的组织是否重名
        for (DynamicObject bosOrgDy : bosOrgDys) {
            String editName = bosOrgDy.getString("name");
            // Excludes the picked org itself, so an org that already sits under this parent does
            // not clash with its own name.
            QFilter stFilter = new QFilter("org", "!=", bosOrgDy.getLong("id"));
            // 与该组织所在父节点一个级别
            stFilter.and(new QFilter("parent.id", "=", parentNode));
            DynamicObject[] siblingDys = bosOrgStHelper.queryOriginalArray("org.name,org.number,org.fisadministrative,parent.id",
                    new QFilter[]{stFilter});
            for (DynamicObject siblingDy : siblingDys) {
                String name = siblingDy.getString("org.name");
                boolean isadministrative = siblingDy.getBoolean("org.fisadministrative");
                // Only non-administrative siblings count. For example, importing 财务部 under node
                // 100 fails if another org under 100 is named 财务部 and is not administrative, but
                // it passes if that sibling is administrative.
                if (HRStringUtils.equals(editName, name) && !isadministrative) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes on the remove prompt proceeds; other confirmations are left to the parent.
        if (StringUtils.equals("dodelete", event.getCallBackId()) && event.getResult() == MessageBoxResult.Yes) {
            if (checkRemovePermission()) {
                return;
            }
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("dodelete", "true");
            DynamicObject[] hrbuExtDys = setDelHRBUExtDys();
            Object bosViewId = this.getView().getFormShowParameter().getCustomParam("HRBUCAId");
            Long viewId = Long.valueOf(String.valueOf(bosViewId));
            TreeNode rootOrgTreeNode = HRBUExtServiceHelper.getRootOrgByViewId(viewId);
            // The name field of each built record holds the org id (see setDelHRBUExtDy), so this
            // yields the ids of the selected orgs.
            List<Long> orgIdList = Arrays.stream(hrbuExtDys).map(el -> el.getLong("name")).collect(Collectors.toList());
            // 不允许移除根组织
            if (orgIdList.stream().anyMatch(el -> el == Long.parseLong(rootOrgTreeNode.getId()))) {
                String msg = String.format(ResManager.loadKDString("%s：不允许移除根组织。", "HRBUViewQueryTreeList_10", "hrmp-hbss-formplugin"), rootOrgTreeNode.getText());
                this.getView().showErrorNotification(msg);
                this.updatePage();
                return;
            }

            // 写操作日志
            writeRemoveOpLog();

            // 开启后台任务执行移除
            startJob(orgIdList, viewId, HROrgValidateType.RENOVE);
        }
    }

    /**
     * 根据列表选中行构建待移除的hbss_hrbuviewext数据
     */
    private DynamicObject[] setDelHRBUExtDys() {
        // Selected rows come from the billlistap control. Each row carries two keys: its primary
        // key and its query-entity key, which is the bos_org_structure id.
        BillList queryList = this.getControl("billlistap");
        IListView listView = (IListView) this.getView();
        Object bosViewId = listView.getFormShowParameter().getCustomParam("HRBUCAId");
        String viewNumber = HRBUExtServiceHelper.getViewNumberById(bosViewId);
        ListSelectedRowCollection selectRows = queryList.getSelectedRows();
        // This list collects the query-entity keys of the selected rows.
        List<Object> bosOrgStructIdList = Lists.newArrayListWithExpectedSize(selectRows.size());
        for (ListSelectedRow listSelectedRow : selectRows) {
            bosOrgStructIdList.add(listSelectedRow.getQueryEntityPrimayKeyValue());
        }
        // Loads the structures for all selected ids in one call instead of one call per row.
        DynamicObject[] bosOrgStructDys = HRBUExtServiceHelper.getBosOrgStructuresByBosOrgs(bosOrgStructIdList);
        Map<Object, Object> structIdToBosOrgIdMap = new HashMap<>(bosOrgStructDys.length);
        for (DynamicObject dy : bosOrgStructDys) {
            Long bosOrgId = dy.getLong(ORG_ID);
            Long bosOrgStructId = dy.getLong("id");
            // Keys are structure ids and values are org ids, which is the direction the lookup
            // below needs.
            structIdToBosOrgIdMap.put(bosOrgStructId, bosOrgId);
        }
        // The array keeps the order of the selected rows; a row whose structure was not found gets
        // a null org id.
        DynamicObject[] hrbuExtDys = new DynamicObject[selectRows.size()];
        for (int i = 0; i < selectRows.size(); i++) {
            ListSelectedRow listRow = selectRows.get(i);
            Object id = listRow.getPrimaryKeyValue();
            Object mainEntityId = listRow.getQueryEntityPrimayKeyValue();
            // The map keys are Long, so the query-entity key is converted through its string form
            // before the lookup.
            Object bosOrgId = structIdToBosOrgIdMap.get(Long.valueOf(mainEntityId.toString()));
            hrbuExtDys[i] = setDelHRBUExtDy(id, mainEntityId, bosOrgId, viewNumber);
        }
        return hrbuExtDys;
    }

    /**
     * Builds an unsaved hbss_hrbuviewext object from the given ids. The org id is stored in the
     * name field and is read back from there in confirmCallBack.
     */
    private DynamicObject setDelHRBUExtDy(Object id, Object bosOrgStructId, Object bosOrgId, String viewNumber) {
        HRBaseServiceHelper editEntityhelper = new HRBaseServiceHelper("hbss_hrbuviewext");
        DynamicObject dy = editEntityhelper.generateEmptyDynamicObject();
        dy.set("id", id);
        dy.set("bosorgstructure", bosOrgStructId);
        dy.set("name", bosOrgId);
        dy.set("viewnumber", viewNumber);
        return dy;
    }

    @Override
    public void beforeBindData(EventObject object) {
        super.beforeBindData(object);
        // Runs before binding, so the search box shows its placeholder on first display.
        updateSearch();
    }

    /**
     * 更新搜索框的占位文本
     */
    private void updateSearch() {
        // A new SearchAp with the same key is pushed as the control's metadata; the placeholder
        // text is the part set here.
        SearchAp searchAp = new SearchAp();
        searchAp.setKey("searchap");
        searchAp.setSearchEmptyText(new LocaleString(ResManager.loadKDString("搜索组织名称", "HRBUViewQueryTreeList_11", "hrmp-hbss-formplugin")));
        this.getView().updateControlMetadata("searchap", searchAp.createControl());
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // Parsed through its string form, as in beforeShowBill, so the parameter's runtime type
        // does not matter as long as it is numeric.
        long hrbuCAId = Long.parseLong(this.getView().getFormShowParameter().getCustomParam("HRBUCAId") + "");
        // 查询当前业务组织方案的同步策略，同步策略为"0"时隐藏维护按钮
        DynamicObject hrBuCaDy = HRBUExtServiceHelper.getHrBuCaDyById(hrbuCAId);
        String syncStrategy = hrBuCaDy.getString("syncstrategy");
        // Strategy "0" hides the maintenance buttons. Any other value, including null, shows them
        // together with refresh and Close.
        if ("0".equals(syncStrategy)) {
            this.getView().setVisible(false, "new", "dodelete", "doenable", "dodisable", "dobatchsave", "freeze", "unfreeze");
        } else {
            // Refresh and Close appear only in this list, so under strategy "0" they keep whatever
            // visibility they already had.
            this.getView().setVisible(true, "new", "dodelete", "doenable", "dodisable", "dobatchsave", "refresh", "Close", "freeze", "unfreeze");
        }
    }
}
