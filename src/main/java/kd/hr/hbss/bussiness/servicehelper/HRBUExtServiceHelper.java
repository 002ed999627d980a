package kd.hr.hbss.bussiness.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.service.hrbu.HRBUSyncStrategyService;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * HR业务组织扩展服务: the org views (bos_org_biz, whose number names them to the org service), the
 * orgs' places in them (bos_org_structure: view, org, parent org, longnumber, isfreeze) and the HR
 * extensions of those places (hbss_hrbuext in the HR view, hbss_hrbuviewext in the business views).
 */
public class HRBUExtServiceHelper {

    /**
     * Most rows are read through these two filter paths, so changing either string changes every
     * query below.
     */
    private static final String STRUCTURE = "bos_org_structure";
    private static final String ORG_ID = "org.id";
    private static final String VIEW_ID = "view.id";

    private HRBUExtServiceHelper() {
    }

    /** The orgs of the bos_org_structure rows given, in their order. */
    public static List<Long> transferOrgStructId2OrgId(List<Object> bosOrgStructIds) {
        List<Long> orgIds = new ArrayList<>();
        for (Object structId : bosOrgStructIds) {
            // One query per id. An id with no row is skipped, so the result can be shorter than
            // the input and positions need not line up.
            DynamicObject structure = new HRBaseServiceHelper(STRUCTURE).queryOne(structId);
            if (structure != null) {
                orgIds.add(structure.getLong("org_id"));
            }
        }
        return orgIds;
    }

    /** Each org as it stands in the view, in the order given; an org that does not exist is refused. */
    public static List<OrgInfo> getOrgInfo(List<Long> orgIds, Long viewId) {
        List<OrgInfo> orgInfos = new ArrayList<>();
        // Looked up once for all orgs. It is null when the view does not exist, and every OrgInfo
        // then carries a null view number.
        String viewNumber = getViewNumberById(viewId);
        for (Long orgId : orgIds) {
            DynamicObject org = new HRBaseServiceHelper("bos_org").queryOne(orgId);
            if (org == null) {
                // The first missing org aborts the whole call, so no partial list is returned.
                throw new KDBizException(String.format(ResManager.loadKDString("组织%s不存在。", "HRBUExtServiceHelper_0", "hrmp-hbss-business"), orgId));
            }
            OrgInfo orgInfo = new OrgInfo();
            orgInfo.setId(orgId);
            orgInfo.setName(org.getString("name"));
            orgInfo.setNumber(org.getString("number"));
            orgInfo.setOrgPatternId(org.getLong("orgpattern_id"));
            orgInfo.setViewId(viewId);
            orgInfo.setViewNumber(viewNumber);
            DynamicObject structure = getStructure(orgId, viewId);
            // An org outside the view keeps a null structureId, parentId and longNumber and freeze
            // false. Callers test getStructureId() to tell membership.
            if (structure != null) {
                orgInfo.setStructureId(structure.getLong("id"));
                orgInfo.setParentId(structure.getLong("parent.id"));
                orgInfo.setLongNumber(structure.getString("longnumber"));
                orgInfo.setFreeze(structure.getBoolean("isfreeze"));
            }
            orgInfos.add(orgInfo);
        }
        return orgInfos;
    }

    /** The org's place in the view, or null. */
    public static DynamicObject getStructure(Object orgId, Object viewId) {
        // Callers read org.id, parent.id, org.number, org.name and isfreeze from this row, so each
        // of those fields must stay selected.
        return new HRBaseServiceHelper(STRUCTURE).queryOne("id,org,org.number,org.name,parent,longnumber,isfreeze", new QFilter(ORG_ID, "=", orgId).and(VIEW_ID, "=", viewId));
    }

    /** The view's root: its place without a parent org. */
    public static DynamicObject queryChildrenViewRootByViewId(Object viewId) {
        return new HRBaseServiceHelper(STRUCTURE).queryOne("id,org,org.name,parent", new QFilter(VIEW_ID, "=", viewId).and("parent", "is null", null));
    }

    public static DynamicObject[] getAllBosOrgStructureByView(Object viewId) {
        return new HRBaseServiceHelper(STRUCTURE).query("id,org", new QFilter[] {new QFilter(VIEW_ID, "=", viewId)});
    }

    /** The org, with its subordinates, in the view: the places whose longnumber starts with its own. */
    public static DynamicObject[] getSubordinates(OrgInfo orgInfo, Long viewId) {
        // The "!" marks a level boundary in longnumber, so "01!02" matches "01!02!05" but not
        // "01!021". The org itself is matched by id, since its own longnumber has no trailing "!".
        QFilter subtree = new QFilter(ORG_ID, "=", orgInfo.getId()).or("longnumber", "like", orgInfo.getLongNumber() + "!%");
        // The array's filters are ANDed, so the view condition covers both branches of the OR
        // above.
        return new HRBaseServiceHelper(STRUCTURE).query("id,org,isfreeze", new QFilter[] {new QFilter(VIEW_ID, "=", viewId), subtree});
    }

    /** The HR extension (hbss_hrbuext) of an org, or null. */
    public static DynamicObject getHrbuExtByQueryListId(Object bosOrgId) {
        return new HRBaseServiceHelper("hbss_hrbuext").queryOne("id", new QFilter("bosorg.id", "=", bosOrgId));
    }

    /** The business-view extension (hbss_hrbuviewext) of an org's place, or null. */
    public static DynamicObject getHrBuViewExtByQueryListId(Object bosOrgStructId) {
        return new HRBaseServiceHelper("hbss_hrbuviewext").queryOne("id", new QFilter("bosorgstructure.id", "=", bosOrgStructId));
    }

    /** The view's root org: a node with its id and name. */
    public static TreeNode getRootOrgByViewId(Long viewId) {
        DynamicObject root = queryChildrenViewRootByViewId(viewId);
        // The view must have a root, because a null root is not guarded here.
        return new TreeNode(null, root.getString(ORG_ID), root.getString("org.name"));
    }

    /**
     * The hbss_hrbuviewext records that place the orgs picked in the view with that number, under the
     * org of the current node; null when an org picked is not in the view it is taken from.
     */
    public static DynamicObject[] setBosViewDys(ListSelectedRowCollection bosOrgs, String viewNumber, Long fromViewId, Object parentNodeId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_hrbuviewext");
        DynamicObject[] dys = new DynamicObject[bosOrgs.size()];
        for (int i = 0; i < bosOrgs.size(); i++) {
            // The picked row's primary key is taken as the org id.
            DynamicObject source = getStructure(bosOrgs.get(i).getPrimaryKeyValue(), fromViewId);
            if (source == null) {
                // One org outside the source view discards the whole batch, including records
                // already built.
                return null;
            }
            DynamicObject dy = helper.generateEmptyDynamicObject();
            dy.set("name", source.getLong(ORG_ID));
            // The node id's string form must parse as a long, e.g. 12345 or "12345".
            dy.set("parentorg", Long.valueOf(String.valueOf(parentNodeId)));
            dy.set("viewnumber", viewNumber);
            dy.set("number", source.getString("org.number"));
            dy.set("simplename", source.getString("org.name"));
            dys[i] = dy;
        }
        return dys;
    }

    /** Gives each org picked an HR extension (hbss_hrbuext) under its parent in the HR view, unless it has one. */
    public static void saveHRBUExt(ListSelectedRowCollection bosOrgs) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_hrbuext");
        List<DynamicObject> dys = new ArrayList<>();
        for (ListSelectedRow row : bosOrgs) {
            DynamicObject structure = getStructure(row.getPrimaryKeyValue(), HRBUConstants.HR_VIEW_ID);
            // Orgs outside the HR view, or already extended, are skipped, so repeating the call
            // adds no second extension.
            if (structure != null && getHrbuExtByQueryListId(row.getPrimaryKeyValue()) == null) {
                DynamicObject dy = helper.generateEmptyDynamicObject();
                dy.set("bosorg", structure.getLong(ORG_ID));
                dy.set("parent", structure.getLong("parent.id"));
                dys.add(dy);
            }
        }
        // Save is called even when the array is empty.
        OperationServiceHelper.executeOperate("save", "hbss_hrbuext", dys.toArray(new DynamicObject[0]), OperateOption.create());
    }

    /** The number of the org view (bos_org_biz), or null. */
    public static String getViewNumberById(Object viewId) {
        DynamicObject view = new HRBaseServiceHelper("bos_org_biz").queryOne(viewId);
        return view == null ? null : view.getString("number");
    }

    /** The bos_org_structure rows with the ids given. */
    public static DynamicObject[] getBosOrgStructuresByBosOrgs(List<Object> bosOrgStructIds) {
        return new HRBaseServiceHelper(STRUCTURE).query("id,org", new QFilter[] {new QFilter("id", "in", bosOrgStructIds)});
    }

    /** The HR business view (hbss_hrbuca), or null. */
    public static DynamicObject getHrBuCaDyById(long hrBuCaId) {
        return new HRBaseServiceHelper("hbss_hrbuca").queryOne(hrBuCaId);
    }

    /**
     * Removes the org, with its subordinates, from the view, and their extensions there: the
     * business-view extensions of their places, and in the HR view their HR extensions.
     */
    public static void removeFromView(OrgInfo orgInfo, Long viewId) {
        // Ids are gathered before deleteDuty below removes the places, after which getSubordinates
        // would no longer find them.
        List<Object> structIds = new ArrayList<>();
        List<Object> orgIds = new ArrayList<>();
        // The org itself is among these rows, since getSubordinates matches it by id.
        for (DynamicObject structure : getSubordinates(orgInfo, viewId)) {
            structIds.add(structure.getLong("id"));
            orgIds.add(structure.getLong(ORG_ID));
        }
        OperationServiceHelper.executeOperate("delete", "hbss_hrbuviewext", new HRBaseServiceHelper("hbss_hrbuviewext")
                .query("id", new QFilter[] {new QFilter("bosorgstructure.id", "in", structIds)}), OperateOption.create());
        // HR extensions hang on the org, not the place, so they are removed only when the org
        // leaves the HR view.
        if (HRBUConstants.HR_VIEW_ID.equals(viewId)) {
            OperationServiceHelper.executeOperate("delete", "hbss_hrbuext", new HRBaseServiceHelper("hbss_hrbuext")
                    .query("id", new QFilter[] {new QFilter("bosorg.id", "in", orgIds)}), OperateOption.create());
        }
        List<OrgParam> params = new ArrayList<>();
        params.add(orgParam(orgInfo.getId(), orgInfo.getViewNumber()));
        OrgUnitServiceHelper.deleteDuty(params);
    }

    /**
     * Freezes (or unfreezes) the org in the view and in the views that follow its sync strategy and
     * hold it in the other state; the reasons of what the org service refused.
     */
    public static List<String> setFreeze(OrgInfo orgInfo, Long viewId, boolean freeze) {
        // Insertion order keeps the given view first, and a child view equal to it is not added
        // twice.
        Set<Long> viewIds = new LinkedHashSet<>();
        viewIds.add(viewId);
        HRBUSyncStrategyService.getChildViewDys(viewId).forEach(view -> viewIds.add(view.getLong("id")));
        List<OrgParam> params = new ArrayList<>();
        for (Long id : viewIds) {
            DynamicObject structure = getStructure(orgInfo.getId(), id);
            // && binds before ||. The given view is always sent, while a following view is sent
            // only when it holds the org in the other state.
            if (id.equals(viewId) || structure != null && structure.getBoolean("isfreeze") != freeze) {
                params.add(orgParam(orgInfo.getId(), getViewNumberById(id)));
            }
        }
        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        if (freeze) {
            orgService.freeze(params);
        } else {
            orgService.unFreeze(params);
        }
        List<String> messages = new ArrayList<>();
        // The org service fills in success and message on each param. An empty list means every
        // view was done.
        params.stream().filter(param -> !param.isSuccess()).forEach(param -> messages.add(param.getMsg()));
        return messages;
    }

    private static OrgParam orgParam(Long orgId, String viewNumber) {
        OrgParam param = new OrgParam();
        param.setId(orgId);
        // The org service identifies the view by its number, passed as the duty.
        param.setDuty(viewNumber);
        return param;
    }

    /** The views already under sync control: those that follow another view (syncstrategy "0"). */
    public static List<Long> getSyncViewControlFuncIds() {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject view : new HRBaseServiceHelper("hbss_hrbuca").query("id", new QFilter[] {new QFilter("syncstrategy", "=", "0")})) {
            ids.add(view.getLong("id"));
        }
        return ids;
    }

    /** Each view's root: its org (org.id) with the org's name, number and pattern (orgpattern.id), by view id. */
    public static Map<Long, DynamicObject> queryAllChildrenViewRoot(Set<Long> viewIds) {
        Map<Long, DynamicObject> roots = new HashMap<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(STRUCTURE);
        for (Long viewId : viewIds) {
            // Aliases let callers read name, number and orgpattern.id directly. A view without a
            // root is left out of the map.
            DynamicObject root = helper.queryOriginalOne("id,org,org.name name,org.number number,org.orgpattern_id orgpattern.id",
                    new QFilter(VIEW_ID, "=", viewId).and("parent", "is null", null));
            if (root != null) {
                roots.put(viewId, root);
            }
        }
        return roots;
    }

    /**
     * The orgs in each view kept in step with the view viewId (itself included), as they stand there;
     * with isFreeze "1" (or "0") only where they are frozen (or not).
     */
    public static List<OrgInfo> getReferOrgInfo(List<Long> orgIds, Long viewId, String isFreeze) {
        List<OrgInfo> orgInfos = new ArrayList<>();
        for (DynamicObject view : HRBUSyncStrategyService.getChildViewDys(viewId)) {
            for (OrgInfo orgInfo : getOrgInfo(orgIds, view.getLong("id"))) {
                // Orgs outside a view are dropped. Any isFreeze other than "1", e.g. "0", keeps
                // only unfrozen orgs.
                if (orgInfo.getStructureId() != null && (isFreeze == null || orgInfo.isFreeze() == "1".equals(isFreeze))) {
                    orgInfos.add(orgInfo);
                }
            }
        }
        return orgInfos;
    }
}
