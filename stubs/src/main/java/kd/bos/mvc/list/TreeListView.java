// Stand-in for the platform's list with a tree model ("kind": "treelist"; "tree": {"entity": the
// tree entity, with a parent reference; "field": the list's reference to it; "rootid"}). The tree
// loads lazily (refreshNode), a node click focuses the node and lists the rows of the node and
// its descendants (buildTreeListFilter), and the plug-ins hear initializeTree and initTreeToolbar.
// A new row opened from the list takes the focused node (not the root) in that reference.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.host.Store;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class TreeListView extends ListView implements ITreeListView {

    private final TreeListModel treeModel = new TreeListModel();

    public TreeListView(FormShowParameter parameter) {
        super(parameter);
    }

    private JSONObject tree() {
        return meta.getJSONObject("tree") == null ? new JSONObject() : meta.getJSONObject("tree");
    }

    protected void fireTree(Consumer<AbstractTreeListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                event.accept((AbstractTreeListPlugin) p);
            }
        });
    }

    /** initializeTree and initTreeToolbar, the root (unless a plug-in set one) with its children, then the data and rows. */
    @Override
    protected void loadData(EventObject e) {
        fireTree(p -> p.initializeTree(e));
        fireTree(p -> p.initTreeToolbar(e));
        if (treeModel.getRoot() == null) {
            String rootId = tree().getString("rootid") == null ? "0" : tree().getString("rootid");
            treeModel.setRoot(new TreeNode(null, rootId, tree().getString("roottext")));
        }
        if (treeModel.getCurrentNodeId() == null) {
            treeModel.setCurrentNodeId(treeModel.getRoot().getId());
        }
        refreshNode(treeModel.getRoot().getId());
        super.loadData(e);
    }

    /** Loads a node's children: the tree entity's rows under it, in the model's "order", or what a plug-in sets. */
    public void refreshNode(String nodeId) {
        List<TreeNode> children = new ArrayList<>();
        String entity = tree().getString("entity");
        if (entity != null) {
            boolean root = nodeId.equals(treeModel.getRoot().getId());
            List<DynamicObject> rows = Store.query(entity, root ? new QFilter("parent", "is null", null) : new QFilter("parent", "=", nodeId));
            Store.sort(rows, (String) treeModel.getQueryParas().get("order"));
            for (DynamicObject row : rows) {
                children.add(new TreeNode(nodeId, row.getString("id"), row.getString("name")));
            }
        }
        RefreshNodeEvent event = new RefreshNodeEvent(treeModel, nodeId, children);
        fireTree(p -> p.refreshNode(event));
        TreeNode node = treeModel.getRoot().getTreeNode(nodeId);
        if (node != null) {
            node.setChildren(new ArrayList<>());
            for (TreeNode child : event.getChildNodes() == null ? new ArrayList<TreeNode>() : event.getChildNodes()) {
                node.addChild(child);
            }
        }
    }

    /** A new row of the list's entity takes the focused node, unless it is the root, in the tree's field. */
    public void fillTreeField(AbstractFormDataModel model) {
        DynamicProperty field = model.getProperty(tree().getString("field"));
        if (field != null && field.getBaseEntityId() != null && field.getBaseEntityId().equals(tree().getString("entity")) && focusedRowId() != null) {
            model.beginInit();
            model.setValue(field.getName(), focusedRowId());
            model.endInit();
        }
    }

    /** The focused node as a row of the tree entity: null for none or the root. */
    private Long focusedRowId() {
        Object nodeId = treeModel.getCurrentNodeId();
        return nodeId == null || String.valueOf(nodeId).equals(treeModel.getRoot().getId()) ? null : Long.valueOf(String.valueOf(nodeId));
    }

    /** The user clicks a node: it becomes the focused one and the list shows its rows. */
    public void clickNode(String nodeId) {
        treeModel.setCurrentNodeId(nodeId);
        refresh();
    }

    @Override
    protected List<QFilter> extraFilters() {
        Object nodeId = treeModel.getCurrentNodeId();
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, nodeId);
        String entity = tree().getString("entity");
        Long rowId = entity == null ? null : focusedRowId();
        if (entity != null && rowId != null) {
            Set<Long> ids = new TreeSet<>();
            collect(entity, rowId, ids);
            event.addQFilter(new QFilter(tree().getString("field"), "in", ids));
        }
        fireTree(p -> p.buildTreeListFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.removeIf(java.util.Objects::isNull);
        return filters;
    }

    private static void collect(String entity, long id, Set<Long> ids) {
        if (ids.add(id)) {
            for (DynamicObject child : Store.query(entity, new QFilter("parent", "=", id))) {
                collect(entity, child.getLong("id"), ids);
            }
        }
    }

    @Override
    public ITreeListView getTreeListView() {
        return this;
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void focusRootNode() {
        treeModel.setCurrentNodeId(treeModel.getRoot().getId());
    }

    @Override
    public void refreshTreeView() {
        refreshNode(treeModel.getRoot().getId());
    }

    /** show treeview: the loaded nodes, the focused one marked with *. */
    @Override
    public List<String> describe(String key) {
        if (!"treeview".equals(key)) {
            return super.describe(key);
        }
        List<String> lines = new ArrayList<>();
        print(treeModel.getRoot(), "", lines);
        return lines;
    }

    private void print(TreeNode node, String indent, List<String> lines) {
        lines.add(indent + node.getId() + " " + node.getText() + labels(node) + (node.getId().equals(String.valueOf(treeModel.getCurrentNodeId())) ? " *" : ""));
        for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
            print(child, indent + ". ", lines);
        }
    }

    /** A node's color and labels, if it has any: " (#B2B2B2 封)". */
    private static String labels(TreeNode node) {
        StringBuilder text = new StringBuilder(node.getColor() == null ? "" : node.getColor());
        for (kd.bos.entity.tree.TreeNodeLabel label : node.getLabelPara() == null ? new ArrayList<kd.bos.entity.tree.TreeNodeLabel>() : node.getLabelPara()) {
            text.append(text.length() == 0 ? "" : " ").append(label.getText());
        }
        return text.length() == 0 ? "" : " (" + text + ")";
    }
}
