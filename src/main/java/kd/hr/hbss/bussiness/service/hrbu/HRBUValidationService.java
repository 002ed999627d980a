package kd.hr.hbss.bussiness.service.hrbu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.org.model.OperationType;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbss.bussiness.servicehelper.HRBUExtServiceHelper;
import kd.hr.hbss.common.constants.HRBUConstants;
import kd.hr.hbss.common.model.OrgInfo;

/**
 * HR业务组织校验服务: the rules for removing, freezing and unfreezing an org in an org view, and
 * their messages.
 * <ul>
 * <li>Remove: a frozen org cannot be removed (group "freeze"), nor one that, itself or one of its
 * subordinates, is held by a view taking its orgs from this one (group "refer"): for the HR view
 * every other HR business view, for a business view the views following it.</li>
 * <li>Freeze: not an org already frozen, nor one with a subordinate not frozen.</li>
 * <li>Unfreeze: not an org that is not frozen, nor one whose parent is frozen.</li>
 * </ul>
 */
public class HRBUValidationService {

    public static final String GROUP_FREEZE = "freeze";
    public static final String GROUP_REFER = "refer";
    private static final String PROJECT = "hrmp-hbss-business";

    private HRBUValidationService() {
    }

    /** The reason an org cannot be removed (the remove check has filled the org's state). */
    public static void initRefData(OrgInfo orgInfo, StringBuilder content) {
        // Being frozen takes precedence over references, in the same order removeValidate checks
        // them.
        if (orgInfo.isFreeze()) {
            content.append(String.format(ResManager.loadKDString("“%s”已封存，不允许移除。", "HRBUValidationService_0", PROJECT), orgInfo.getName()));
        } else {
            // The view names are joined with "、", for example "X、Y".
            content.append(String.format(ResManager.loadKDString("“%1$s”或其下级组织已被“%2$s”引用，不允许移除。", "HRBUValidationService_1", PROJECT),
                    orgInfo.getName(), String.join("、", orgInfo.getReferViews())));
        }
    }

    public static String getTipOfFreeze(OrgInfo orgInfo) {
        return String.format(ResManager.loadKDString("“%s”已封存，不能重复封存。", "HRBUValidationService_2", PROJECT), orgInfo.getName());
    }

    public static String getTipOfUnFreeze(OrgInfo orgInfo) {
        return String.format(ResManager.loadKDString("“%s”未封存，无需解封。", "HRBUValidationService_3", PROJECT), orgInfo.getName());
    }

    /** The toolbar items the HR org list does not offer: orgs are enabled and disabled in the org master data. */
    public static String[] getHideTag() {
        return new String[] {"doenable", "dodisable"};
    }

    /** Why the org cannot be removed from the view: GROUP_FREEZE, GROUP_REFER (with the org's referViews filled), or null. */
    public static String removeValidate(OrgInfo orgInfo, Long viewId) {
        // A frozen org returns before any query, and its referViews is left untouched.
        if (orgInfo.isFreeze()) {
            return GROUP_FREEZE;
        }
        Set<Object> orgIds = new LinkedHashSet<>();
        // A hit on any org id in this set blocks the removal.
        for (DynamicObject structure : HRBUExtServiceHelper.getSubordinates(orgInfo, viewId)) {
            orgIds.add(structure.getLong("org.id"));
        }
        List<DynamicObject> referViews = new ArrayList<>();
        // For the HR view, every other view counts. For a business view, only the views following
        // it count.
        if (HRBUConstants.HR_VIEW_ID.equals(viewId)) {
            referViews.addAll(java.util.Arrays.asList(new HRBaseServiceHelper("hbss_hrbuca").query("id,name",
                    new QFilter[] {new QFilter("id", "!=", viewId)})));
        } else {
            referViews.addAll(HRBUSyncStrategyService.getChildViewDys(viewId));
        }
        for (DynamicObject view : referViews) {
            QFilter held = new QFilter("view.id", "=", view.getLong("id")).and("org.id", "in", orgIds);
            // viewId is unboxed here, so the view itself is skipped by comparing values.
            if (view.getLong("id") != viewId && new HRBaseServiceHelper("bos_org_structure").isExists(held)) {
                // Names are added to whatever referViews already holds, and a non-empty list
                // decides the result.
                orgInfo.getReferViews().add(view.getString("name"));
            }
        }
        return orgInfo.getReferViews().isEmpty() ? null : GROUP_REFER;
    }

    /** Why the org cannot be frozen in the view; empty when it can. */
    public static List<String> freezeValidate(OrgInfo orgInfo, Long viewId) {
        List<String> messages = new ArrayList<>();
        if (orgInfo.isFreeze()) {
            messages.add(getTipOfFreeze(orgInfo));
        } else if (orgInfo.getStructureId() != null && java.util.Arrays.stream(HRBUExtServiceHelper.getSubordinates(orgInfo, viewId))
                .anyMatch(structure -> !structure.getBoolean("isfreeze") && structure.getLong("org.id") != orgInfo.getId())) {
            messages.add(String.format(ResManager.loadKDString("“%s”存在未封存的下级组织，请先封存下级组织。", "HRBUValidationService_4", PROJECT), orgInfo.getName()));
        }
        return messages;
    }

    /**
     * Unfreezes the orgs that may be unfrozen, in the view and in the views following it, parents
     * before their subordinates; the orgs that were not, with their reasons.
     */
    public static Map<Long, List<String>> orgUnFreezeValidate(List<Long> orgIds, Long viewId) {
        Map<Long, List<String>> failures = new LinkedHashMap<>();
        List<OrgInfo> orgInfos = HRBUExtServiceHelper.getOrgInfo(orgIds, viewId);
        // Shallower orgs come first, so a parent in the same batch is unfrozen before its
        // subordinates are checked. Example: "100!101" (depth 2) comes before "100!101!102" (depth
        // 3). List.sort is stable, so orgs of equal depth keep their input order.
        orgInfos.sort(Comparator.comparingInt(HRBUValidationService::depth));
        for (OrgInfo orgInfo : orgInfos) {
            List<String> messages = new ArrayList<>();
            // The parent is looked up in this view. No parent structure means the parent check is
            // skipped.
            DynamicObject parent = HRBUExtServiceHelper.getStructure(orgInfo.getParentId(), viewId);
            if (!orgInfo.isFreeze()) {
                messages.add(getTipOfUnFreeze(orgInfo));
            } else if (parent != null && parent.getBoolean("isfreeze")) {
                messages.add(String.format(ResManager.loadKDString("“%s”的上级组织已封存，请先解封上级组织。", "HRBUValidationService_5", PROJECT), orgInfo.getName()));
            } else {
                // Any messages setFreeze returns count as a failure for this org.
                messages.addAll(HRBUExtServiceHelper.setFreeze(orgInfo, viewId, false));
            }
            if (!messages.isEmpty()) {
                failures.put(orgInfo.getId(), messages);
            }
        }
        return failures;
    }

    /** How deep the org is in its view: the parts of its longnumber. */
    public static int depth(OrgInfo orgInfo) {
        // Example: "100!101!102" gives 3. A null longnumber gives 0, so such orgs sort first.
        return orgInfo.getLongNumber() == null ? 0 : orgInfo.getLongNumber().split("!").length;
    }

    /** The org views of this version: those set up as HR business views (hbss_hrbuca). */
    public static Set<Long> getVersionView() {
        Set<Long> viewIds = new LinkedHashSet<>();
        for (DynamicObject view : new HRBaseServiceHelper("hbss_hrbuca").query("id", null)) {
            viewIds.add(view.getLong("id"));
        }
        return viewIds;
    }

    /** Keeps only the views of this version. */
    public static QFilter getVersionQFilter() {
        return new QFilter("id", "in", getVersionView());
    }

    /**
     * The OrgParam of each org, to freeze (or unfreeze) it in its view (or in the view of the number
     * given), for the org change record given.
     */
    public static List<OrgParam> transferToOrgParam(List<OrgInfo> orgInfos, Object viewNumber, Long orgChangeRecordId, boolean freeze) {
        List<OrgParam> orgParams = new ArrayList<>();
        for (OrgInfo orgInfo : orgInfos) {
            OrgParam orgParam = new OrgParam();
            orgParam.setId(orgInfo.getId());
            orgParam.setName(orgInfo.getName());
            orgParam.setNumber(orgInfo.getNumber());
            // A null parent or pattern is sent as 0.
            orgParam.setParentId(orgInfo.getParentId() == null ? 0L : orgInfo.getParentId());
            orgParam.setOrgPatternId(orgInfo.getOrgPatternId() == null ? 0L : orgInfo.getOrgPatternId());
            // A given view number overrides the org's own view number.
            orgParam.setDuty(viewNumber == null ? orgInfo.getViewNumber() : String.valueOf(viewNumber));
            orgParam.setOperationType(freeze ? OperationType.freeze : OperationType.unfreeze);
            orgParam.setOrgChangeRecordId(orgChangeRecordId);
            orgParams.add(orgParam);
        }
        return orgParams;
    }
}
