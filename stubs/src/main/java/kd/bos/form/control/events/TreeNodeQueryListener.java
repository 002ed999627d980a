// Stand-in for the platform's listener of tree nodes asking for their children (expanding).
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {

    void queryTreeNodeChildren(TreeNodeEvent event);
}
