// Stand-in for the platform's base of list plug-ins with a tree on the left (the control
// "treeview"): it hears the tree's clicks; the list reads its rows again after each.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class StandardTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent event) {
    }
}
