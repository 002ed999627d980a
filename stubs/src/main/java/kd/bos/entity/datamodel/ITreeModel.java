// Stand-in for the platform's model of a list's tree: its nodes and the focused one.
package kd.bos.entity.datamodel;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();

    void setRoot(TreeNode root);

    Object getCurrentNodeId();

    void setCurrentNodeId(Object nodeId);

    void deleteNode(TreeNode node, boolean refresh);
}
