// Stand-in for the platform's tree control: the nodes a plug-in puts in it, and the user's
// clicks (treeNodeClick) and expands (queryTreeNodeChildren) told to its listeners. After a
// click, the list it stands beside reads its rows again.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.list.IListView;

public class TreeView extends Control {

    private TreeNode root;
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNodeQueryListener> queryListeners = new ArrayList<>();

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
        queryListeners.add(listener);
    }

    /** Puts a node in the tree: under its parent, or as the root. */
    public void addNode(TreeNode node) {
        TreeNode parent = root == null ? null : root.getTreeNode(node.getParentid());
        if (parent == null) {
            root = node;
        } else {
            parent.getChildren().removeIf(child -> child.getId().equals(node.getId()));
            parent.addChild(node);
        }
    }

    public void addNodes(List<TreeNode> nodes) {
        nodes.forEach(this::addNode);
    }

    public void deleteAllNodes() {
        root = null;
    }

    public TreeNode getRoot() {
        return root;
    }

    /** The user expands a node: the listeners load its children. */
    public void queryTreeNodeChildren(String parentId, String nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, parentId, nodeId);
        new ArrayList<>(queryListeners).forEach(listener -> listener.queryTreeNodeChildren(event));
    }

    /** The user clicks a node. */
    public void treeNodeClick(String nodeId) {
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        TreeNodeEvent event = new TreeNodeEvent(this, node == null ? null : node.getParentid(), nodeId);
        new ArrayList<>(clickListeners).forEach(listener -> listener.treeNodeClick(event));
        if (view instanceof IListView) {
            ((IListView) view).refresh();
        }
    }

    @Override
    public String describe() {
        StringBuilder text = new StringBuilder();
        print(root, "", text);
        return text.toString();
    }

    private static void print(TreeNode node, String indent, StringBuilder text) {
        if (node != null) {
            text.append('\n').append(indent).append(node.getId()).append(' ').append(node.getText());
            for (TreeNode child : node.getChildren() == null ? new ArrayList<TreeNode>() : node.getChildren()) {
                print(child, indent + ". ", text);
            }
        }
    }
}
