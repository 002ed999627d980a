// Stand-in for the HR platform's base of list plug-ins with a tree model: the tree's entity and
// root, the root node (from getRootDynamicObject: its "id" and "name"), child nodes built from maps
// by genTreeNodeWrap, the node-click filter of the list (buildNodeClickFilter, none until a
// subclass gives one) and the list's search box "searchap" (search).
package kd.hr.hbp.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.list.IListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRStandardTreeList extends AbstractTreeListPlugin implements SearchEnterListener {

    private final String entityName;
    private final String rootId;
    private final boolean includeChild;

    public HRStandardTreeList(String entityName, String rootId, boolean isIncludeChild) {
        this.entityName = entityName;
        this.rootId = rootId;
        this.includeChild = isIncludeChild;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getRootId() {
        return rootId;
    }

    /** The entity the list shows. */
    public String getListEntityNumber() {
        return ((IListView) getView()).getEntityId();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Control search = getView().getControl("searchap");
        if (search instanceof Search) {
            ((Search) search).addEnterListener(this);
        }
    }

    /** The root node: getRootId, named after the row getRootDynamicObject gives; focused. */
    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        DynamicObject root = getRootDynamicObject();
        TreeNode node = new TreeNode(null, getRootId(), root == null ? null : root.getString("name"));
        node.setChildren(new ArrayList<>());
        getTreeModel().setRoot(node);
        getTreeModel().setCurrentNodeId(node.getId());
    }

    protected DynamicObject getRootDynamicObject() {
        return new HRBaseServiceHelper(entityName).queryOriginalOne("id,name", new QFilter("id", "=", Long.valueOf(getRootId())));
    }

    /** The list shows the rows of the focused node: the filter buildNodeClickFilter gives, if any. */
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        super.buildTreeListFilter(e);
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        return null;
    }

    /** A node per map, built by genTreeNodeWrap. */
    protected List<TreeNode> buildTreeChildNodes(List<Map<String, String>> maps) {
        List<TreeNode> nodes = new ArrayList<>();
        for (Map<String, String> map : maps) {
            nodes.add(genTreeNodeWrap(map));
        }
        return nodes;
    }

    protected TreeNode genTreeNodeWrap(Map<String, String> map) {
        return new TreeNode(map.get("parent"), map.get("id"), map.get("name"));
    }

    @Override
    public void search(SearchEnterEvent evt) {
    }
}
