// Stand-in for the platform's base of list plug-ins with a tree model: the tree events, each
// doing nothing until overridden, and the tree model and view.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    public ITreeListView getTreeListView() {
        return ((IListView) getView()).getTreeListView();
    }

    public ITreeModel getTreeModel() {
        return getTreeListView().getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }
}
