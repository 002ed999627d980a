// Stand-in for the platform's tree model of a list: the loaded nodes, the focused node and the
// query parameters ("order") of the tree entity's rows.
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;

public class TreeListModel implements ITreeModel {

    private TreeNode root;
    private Object currentNodeId;
    private final Map<String, Object> queryParas = new HashMap<>();

    @Override
    public TreeNode getRoot() {
        return root;
    }

    @Override
    public void setRoot(TreeNode root) {
        this.root = root;
    }

    @Override
    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    @Override
    public void setCurrentNodeId(Object nodeId) {
        currentNodeId = nodeId;
    }

    @Override
    public void deleteNode(TreeNode node, boolean refresh) {
        TreeNode found = root == null ? null : root.getTreeNode(node.getId());
        TreeNode parent = found == null ? null : root.getTreeNode(found.getParentid());
        if (parent != null) {
            parent.getChildren().remove(found);
        }
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
