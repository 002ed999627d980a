package kd.hr.hbss.bussiness.service.hrbu.capacity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 能力词典服务：维度树、数据规则
 */
public class CapacityDictionaryService {

    private static final String ROOT_ID = "0";

    private CapacityDictionaryService() {
    }

    /** The user's data rule on the entity for the permission item, null where no rule applies. */
    public static QFilter getDataRuleFilter(long userId, String appId, String entityNumber, String permItemId) {
        // Calls IHRCSDataPermissionService.getDataRule of hrcs by name, with null as the last
        // argument, and casts the result to QFilter.
        return (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule",
                new Object[]{userId, appId, entityNumber, permItemId, null});
    }

    /**
     * The tree of every dimension under a root node (id 0), ordered by number then longnumber;
     * node ids are the dimensions' ids. onlyAudited keeps the audited ones (status C), opened opens
     * every node.
     */
    public static TreeNode buildAllDimTreeRoot(boolean onlyAudited, boolean opened) {
        TreeNode root = new TreeNode(null, ROOT_ID,
                ResManager.loadKDString("全部", "CapacityDictionaryService_0", "hrmp-hbss-business"));
        root.setIsOpened(opened);
        // A null filter means dimensions of every status are included.
        QFilter filter = onlyAudited ? new QFilter("status", "=", "C") : null;
        DynamicObject[] dims = new HRBaseServiceHelper("hbss_capacitygroup").query("id,name,parent",
                new QFilter[]{filter}, "number asc,longnumber asc");
        // Every node is created before any is linked, so a child can attach to a parent that sorts
        // after it.
        Map<String, TreeNode> nodes = new HashMap<>(dims.length);
        for (DynamicObject dim : dims) {
            TreeNode node = new TreeNode(null, dim.getString("id"), dim.getString("name"));
            node.setIsOpened(opened);
            nodes.put(node.getId(), node);
        }
        for (DynamicObject dim : dims) {
            DynamicObject parent = dim.getDynamicObject("parent");
            // A dimension whose parent is not in the result, for example an unaudited parent that
            // was filtered out, hangs under the root instead.
            TreeNode parentNode = parent == null ? null : nodes.get(parent.getString("id"));
            (parentNode == null ? root : parentNode).addChild(nodes.get(dim.getString("id")));
        }
        return root;
    }

    /** The ids of every descendant of the node (not the node itself); empty when it has none or is not in the tree. */
    public static Set<String> getAllChildrenNodeIds(TreeNode root, String nodeId) {
        Set<String> ids = new HashSet<>(16);
        TreeNode node = root == null ? null : root.getTreeNode(nodeId);
        if (node != null) {
            collectChildren(node, ids);
        }
        return ids;
    }

    private static void collectChildren(TreeNode node, Set<String> ids) {
        if (node.getChildren() == null) {
            return;
        }
        for (TreeNode child : node.getChildren()) {
            // add returns false for an id already collected, so a node reached twice is not walked
            // again.
            if (ids.add(child.getId())) {
                collectChildren(child, ids);
            }
        }
    }
}
