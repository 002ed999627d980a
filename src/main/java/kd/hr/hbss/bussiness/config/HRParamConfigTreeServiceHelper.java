/*
 * Fills a TreeView with three levels: a root, the clouds listed in hbss_cloud, and each cloud's
 * apps from bos_devportal_bizapp. Node ids carry their level, so cloud 123 becomes "1_split_123"
 * and app 456 becomes "2_split_456". reBuildWholeTree builds every level at once, and
 * handleExpandNodeClick adds the children of a node when it is expanded.
 */
package kd.hr.hbss.bussiness.config;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 参数配置左树: the root 1010, the clouds of hbss_cloud (1_split_cloudId) and their apps
 * (2_split_appId).
 */
public class HRParamConfigTreeServiceHelper {

    private static final String ROOT_ID = "1010";
    private static final String SPLIT = "_split_";
    private static final String CLOUD_PREFIX = "1";
    private static final String APP_PREFIX = "2";

    private final TreeView treeView;

    public HRParamConfigTreeServiceHelper(TreeView treeView) {
        this.treeView = treeView;
    }

    public void reBuildWholeTree() {
        // Clears the view first so that a rebuild does not add the nodes a second time.
        treeView.deleteAllNodes();
        TreeNode root = new TreeNode(null, ROOT_ID, ResManager.loadKDString("全部", "HRParamConfigTreeServiceHelper_0", "hrmp-hbss-business"));
        root.setIsOpened(true);
        // Every cloud arrives with its apps already attached, at the cost of one app query per
        // cloud.
        root.setChildren(cloudNodes());
        treeView.addNode(root);
    }

    /** Loads the children of the node expanded: the clouds of the root, the apps of a cloud. */
    public void handleExpandNodeClick(String nodeId) {
        // nodeId must not be null, because any id other than the root reaches startsWith. App ids
        // start with "2_split_", so expanding an app adds nothing.
        if (ROOT_ID.equals(nodeId)) {
            treeView.addNodes(cloudNodes());
        } else if (nodeId.startsWith(CLOUD_PREFIX + SPLIT)) {
            treeView.addNodes(appNodes(nodeId));
        }
    }

    private List<TreeNode> cloudNodes() {
        List<TreeNode> nodes = new ArrayList<>(16);
        for (DynamicObject cloud : new HRBaseServiceHelper("hbss_cloud").queryOriginalArray("cloud.id, cloud.name", null)) {
            TreeNode node = new TreeNode(ROOT_ID, CLOUD_PREFIX + SPLIT + cloud.getString("cloud.id"), cloud.getString("cloud.name"));
            // Attaches the children up front, so the whole tree exists before it is added to the
            // view.
            node.setChildren(appNodes(node.getId()));
            nodes.add(node);
        }
        return nodes;
    }

    private List<TreeNode> appNodes(String cloudNodeId) {
        List<TreeNode> nodes = new ArrayList<>(16);
        // "1_split_123" splits into ["1","123"], and index 1 is parsed as the cloud id. A part
        // that is not a number throws NumberFormatException.
        QFilter filter = new QFilter("bizcloud", "=", Long.valueOf(cloudNodeId.split(SPLIT)[1]));
        for (DynamicObject app : new HRBaseServiceHelper("bos_devportal_bizapp").queryOriginalArray("id, name", new QFilter[] {filter})) {
            // The parent is the cloud node's own id, which places each app under its cloud.
            nodes.add(new TreeNode(cloudNodeId, APP_PREFIX + SPLIT + app.getString("id"), app.getString("name")));
        }
        return nodes;
    }
}
