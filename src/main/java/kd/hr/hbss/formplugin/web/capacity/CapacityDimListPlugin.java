/*
 * Tree-list page for capacity dimensions. It sorts tree nodes and list rows by number, then
 * longnumber. It focuses the tree on a node passed in through the "focusDimNodeId" custom
 * parameter. Clicking a number link opens that record in the "hbss_capacitygroup" form as a modal
 * dialog.
 */
package kd.hr.hbss.formplugin.web.capacity;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.common.constants.CapacityItemConstants;

/**
 * 能力维度列表页面
 */
public class CapacityDimListPlugin extends AbstractTreeListPlugin implements CapacityItemConstants {
    private static final Log LOGGER = LogFactory.getLog(CapacityDimListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    public void afterCreateNewData(EventObject e) {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // The focus parameter is used once. The node is selected, the parameter is cleared so
        // later data creation does not refocus, and then the tree view is redrawn to show the
        // selection.
        if (null != customParams.get("focusDimNodeId")) {
            getTreeModel().setCurrentNodeId(customParams.get("focusDimNodeId"));
            this.getView().getFormShowParameter().setCustomParam("focusDimNodeId", null);
            this.getTreeListView().refreshTreeView();
        }
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        TreeListModel model = (TreeListModel) getTreeModel();
        // Sets the sort order for the initial tree query. refreshNode sets it again because a node
        // refresh takes its query parameters from the model passed in the event.
        model.getQueryParas().put("order", " number asc,longnumber asc");
    }

    public void setFilter(SetFilterEvent event) {
        // A default order is applied only when none is given, so a sort chosen by the user is
        // kept.
        if (HRStringUtils.isEmpty(event.getOrderBy())) {
            event.setOrderBy(" number asc,longnumber asc");
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        HyperLinkClickEvent hlcEvt = args.getHyperLinkClickEvent();
        // Intercepts only clicks on the "number" column, and only while the view's entity id is
        // "bos_templatetreelist". Other link clicks keep the default behaviour.
        if (StringUtils.equals("number", hlcEvt.getFieldName())
                && "bos_templatetreelist".equals(getView().getEntityId())) {
            args.setCancel(Boolean.TRUE);
            // Assumes a list link event whose row primary key is a Long.
            Long id = (Long) ((BillListHyperLinkClickEvent) hlcEvt).getCurrentRow().getPrimaryKeyValue();
            showDimInfos(id);
        }
    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        super.refreshNode(evt);
        TreeListModel treeListModel = (TreeListModel) evt.getSource();
        treeListModel.getQueryParas().put("order", "number asc,longnumber asc");
    }

    /**
     * 点击编号跳转到编辑能力组详情
     *
     * @param pkId 能力组详情id
     */
    private void showDimInfos(Long pkId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("hbss_capacitygroup");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(pkId);
        // The close callback tags the modal with "openModifyDim", so its closing is reported back
        // to this plugin under that action id.
        showParameter.setCloseCallBack(new CloseCallBack(this, "openModifyDim"));
        this.getView().showForm(showParameter);
    }
}
