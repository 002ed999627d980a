// Stand-in for the platform's event in which a tree node's children are loaded: the host puts
// in the children from the tree entity; a plug-in may set others.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Object nodeId;
    private transient List<TreeNode> childNodes;

    public RefreshNodeEvent(Object source, Object nodeId, List<TreeNode> childNodes) {
        super(source);
        this.nodeId = nodeId;
        this.childNodes = childNodes;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
