/*
 * List view of white-list records with a left tree of cloud and app nodes that narrows the list.
 * Clicking a node builds a QFilter on app for nodes with prefix "1", or on basedata.number for
 * other nodes. The filter is serialized into the page cache under lefttree_qfilter_json, and
 * setFilter reads it back into each list query. Clicking the root node "1010" removes the cached
 * filter. Node expansion is handled by a tree helper created in initialize, and the view_whitelist
 * parameter hides the new and delete buttons and is passed on to opened bills.
 */
package kd.hr.hbss.formplugin.web.config;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.config.HRBdWhiteListServiceHelper;
import kd.hr.hbss.bussiness.config.HRParamConfigTreeServiceHelper;

public class ParamWhiteListPlugin extends StandardTreeListPlugin
        implements TreeNodeQueryListener, TreeNodeClickListener {


    /**
     * Bound to the tree view in initialize. afterCreateNewData and queryTreeNodeChildren both rely
     * on it, so initialize must run before either of them.
     */
    private HRParamConfigTreeServiceHelper treeHelper;

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        Object viewWhiteListFlag = this.getView().getFormShowParameter().getCustomParam("view_whitelist");
        // The flag is copied as is, including null, so the edit plugin only switches to view
        // status when the list itself was opened with the flag.
        e.getParameter().setCustomParam("view_whitelist", viewWhiteListFlag);

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Object viewWhiteListFlag = this.getView().getFormShowParameter().getCustomParam("view_whitelist");
        if (viewWhiteListFlag!= null) {
            this.getView().setVisible(false, "tblnew");
            this.getView().setVisible(false, "tbldel");
        }

    }

    private TreeView getTreeView() {
        return this.getView().getControl("treeview");
    }

    @Override
    public void initialize() {

        super.initialize();
        this.getView().setVisible(Boolean.FALSE, new String[]{"flexpanel_treebtn"});
        TreeView treeView = this.getTreeView();
        this.treeHelper = new HRParamConfigTreeServiceHelper(treeView);
        treeView.addTreeNodeQueryListener(this);

    }

    /**
     * 数据新增后，重新构建树结构
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // 重新构建树结构
        this.treeHelper.reBuildWholeTree();
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // When nothing is cached, or the cached value is empty, no tree filter is added and the
        // list is unfiltered by the tree.
        String leftTreeQFilterJson = this.getPageCache().get("lefttree_qfilter_json");
        if (HRStringUtils.isNotEmpty(leftTreeQFilterJson)) {
            evt.getQFilters().add(QFilter.fromSerializedString(leftTreeQFilterJson));
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent treeNodeEvent) {

        String nodeId = (String) treeNodeEvent.getNodeId();
        String parentNodeId = (String) treeNodeEvent.getParentNodeId();
        TreeView leftTree = (TreeView) treeNodeEvent.getSource();
        String id = String.valueOf(nodeId);

        // The root node removes the filter, so the next query shows every record.
        if (HRStringUtils.equals("1010", id)) {
            this.getPageCache().remove("lefttree_qfilter_json");
            return;
        }
        boolean isSearchMode = HRStringUtils.equals(this.getPageCache().get("lefttree_search_mode"), "true");

        // Node ids have the form prefix_split_id. For example, "1_split_abc" gives prefix "1" and
        // trueId "abc". An id without the separator returns early and leaves the previously cached
        // filter in place.
        String[] idArr = id.split("_split_");
        if (idArr.length < 2) {
            return;
        }
        String nodeIdPrefix = idArr[0];

        TreeNode rootNode = new TreeNode();
        rootNode.setId("1010");

        String trueId = idArr[1];
        List<String> appIdList;
        // A prefix of "1" yields the app ids under a cloud. Any other prefix yields entity numbers
        // under an app, which are also stored in appIdList. In search mode, children are not
        // requeried.
        if (HRStringUtils.equals("1", nodeIdPrefix)) {
            appIdList = HRBdWhiteListServiceHelper.getAllAppByCloudId(trueId);
            if (!isSearchMode) {
                leftTree.queryTreeNodeChildren(parentNodeId, nodeId);
            }
        } else {
            appIdList = HRBdWhiteListServiceHelper.getEntityNumByAppId(trueId);
            if (!isSearchMode) {
                leftTree.queryTreeNodeChildren(parentNodeId, nodeId);
            }
        }

        // For example, clicking "1_split_abc" caches the filter app in (apps of cloud abc).
        // Clicking "2_split_xyz" caches basedata.number in (entities of app xyz).
        QFilter qFilter = new QFilter(HRStringUtils.equals("1", nodeIdPrefix) ? "app" : "basedata.number", "in", appIdList);
        this.getPageCache().put("lefttree_qfilter_json", qFilter.toSerializedString());
    }






    @Override
    public void queryTreeNodeChildren(TreeNodeEvent event) {
        // Events without a node id are ignored, so the helper only receives non-null ids.
        if (event.getNodeId() != null) {
            String nodeId = event.getNodeId().toString();
            this.treeHelper.handleExpandNodeClick(nodeId);

        }
    }


}
