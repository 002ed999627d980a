// Stand-in for the platform's view of a list with a tree.
package kd.bos.list;

import kd.bos.entity.datamodel.ITreeModel;

public interface ITreeListView {

    ITreeModel getTreeModel();

    void focusRootNode();

    void refreshTreeView();

    void refresh();
}
