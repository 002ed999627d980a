// Stand-in for the platform's org tree helpers: finds the first org of the view (bos_org_structure
// rows of the view with that number, by longnumber) whose name contains the text, loads the nodes
// on its way down from the tree's root, focuses it and, if asked, clicks it.
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Store;
import kd.bos.mvc.list.TreeListView;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.orm.query.QFilter;

public class OrgTreeUtils {

    private OrgTreeUtils() {
    }

    public static void searchFromLazyOrgTree(OrgTreeSearchParam param) {
        TreeListView tree = (TreeListView) param.getListView();
        QFilter inView = new QFilter("view.number", "=", param.getViewNumber());
        DynamicObjectCollection found = Store.query("bos_org_structure",
                new QFilter("org.name", "like", "%" + param.getSearchText() + "%").and(inView));
        Store.sort(found, "longnumber");
        if (found.isEmpty()) {
            tree.showTipNotification("未找到匹配的组织。");
            return;
        }
        List<String> path = new ArrayList<>();
        for (DynamicObject node = found.get(0); node != null; ) {
            path.add(node.getString("org.id"));
            long parent = node.getLong("parent.id");
            DynamicObjectCollection up = Store.query("bos_org_structure", new QFilter("org.id", "=", parent).and(inView));
            node = parent == 0 || up.isEmpty() ? null : up.get(0);
        }
        Collections.reverse(path);
        for (String nodeId : path.subList(0, path.size() - 1)) {
            if (tree.getTreeModel().getRoot().getTreeNode(nodeId) != null) {
                tree.refreshNode(nodeId);
            }
        }
        String nodeId = path.get(path.size() - 1);
        if (param.isClickNode()) {
            tree.clickNode(nodeId);
        } else {
            tree.getTreeModel().setCurrentNodeId(nodeId);
        }
    }
}
