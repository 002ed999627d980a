// Stand-in for the platform's org service, on the store's rows: bos_org (the orgs), bos_org_biz
// (the org views, found by number) and bos_org_structure (an org's place in a view: parent org,
// longnumber of org numbers joined by "!", isleaf, isfreeze). A call that cannot be done for an
// OrgParam leaves it unsuccessful with the reason and changes nothing for it.
package kd.bos.org.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.Meta;
import kd.bos.host.Store;
import kd.bos.org.api.IOrgService;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;

public class OrgService implements IOrgService {

    private static final String STRUCTURE = "bos_org_structure";

    @Override
    public void freeze(List<OrgParam> params) {
        params.forEach(p -> setFreeze(p, true));
    }

    @Override
    public void unFreeze(List<OrgParam> params) {
        params.forEach(p -> setFreeze(p, false));
    }

    private static void setFreeze(OrgParam p, boolean freeze) {
        DynamicObject structure = place(p, p.getDuty());
        if (structure == null) {
            return;
        }
        if (structure.getBoolean("isfreeze") == freeze) {
            fail(p, String.format(freeze ? "“%s”已封存" : "“%s”未封存", structure.getString("org.name")));
            return;
        }
        structure.set("isfreeze", freeze);
        Store.save(structure);
    }

    /** Adds each org to the views of its multiViewMap (else its duty), under the parent given there. */
    public static void addDuty(List<OrgParam> params) {
        for (OrgParam p : params) {
            for (Map.Entry<String, OrgDutyView> view : places(p).entrySet()) {
                add(p, view.getKey(), view.getValue().getParentId());
            }
        }
    }

    /** Places each org in the views of its multiViewMap (else its duty): added where it is not yet, moved under the parent given where it is. */
    public static void addOrUpdate(List<OrgParam> params) {
        for (OrgParam p : params) {
            for (Map.Entry<String, OrgDutyView> view : places(p).entrySet()) {
                DynamicObject structure = find(p.getId(), view.getKey());
                if (structure == null) {
                    add(p, view.getKey(), view.getValue().getParentId());
                } else {
                    move(p, structure, view.getValue().getParentId());
                }
            }
        }
    }

    /** Removes each org, with its subordinates, from the view of its duty. */
    public static void deleteDuty(List<OrgParam> params) {
        for (OrgParam p : params) {
            DynamicObject structure = place(p, p.getDuty());
            if (structure != null) {
                for (DynamicObject row : subtree(structure)) {
                    Store.delete(STRUCTURE, row.getPkValue());
                }
                updateLeaf(structure.getLong("view.id"), structure.getLong("parent.id"));
            }
        }
    }

    private static TreeMap<String, OrgDutyView> places(OrgParam p) {
        if (p.getMultiViewMap() != null && !p.getMultiViewMap().isEmpty()) {
            return p.getMultiViewMap();
        }
        TreeMap<String, OrgDutyView> places = new TreeMap<>();
        places.put(p.getDuty(), new OrgDutyView(p.getParentId()));
        return places;
    }

    private static void add(OrgParam p, String viewNumber, long parentId) {
        DynamicObject view = view(viewNumber);
        DynamicObject org = Store.loadReference("bos_org", p.getId());
        if (view == null || org == null) {
            fail(p, view == null ? "组织视图" + viewNumber + "不存在" : "组织" + p.getId() + "不存在");
            return;
        }
        if (find(p.getId(), viewNumber) != null) {
            fail(p, String.format("“%s”已在视图“%s”中", org.getString("name"), view.getString("fname")));
            return;
        }
        DynamicObject parent = parentId == 0 ? null : parent(p, org, view, parentId);
        if (parentId != 0 && parent == null) {
            return;
        }
        DynamicObject structure = new DynamicObject(Meta.entityType(STRUCTURE));
        structure.set("view", view.getPkValue());
        structure.set("org", p.getId());
        structure.set("parent", parentId == 0 ? null : parentId);
        structure.set("longnumber", (parent == null ? "" : parent.getString("longnumber") + "!") + org.getString("number"));
        structure.set("isleaf", true);
        Store.save(structure);
        updateLeaf(view.getLong("id"), parentId);
    }

    private static void move(OrgParam p, DynamicObject structure, long parentId) {
        DynamicObject org = structure.getDynamicObject("org");
        DynamicObject view = structure.getDynamicObject("view");
        DynamicObject parent = parentId == 0 ? null : parent(p, org, view, parentId);
        if (parentId != 0 && parent == null) {
            return;
        }
        long oldParent = structure.getLong("parent.id");
        List<DynamicObject> subtree = subtree(structure);
        String oldPrefix = structure.getString("longnumber");
        String newPrefix = (parent == null ? "" : parent.getString("longnumber") + "!") + org.getString("number");
        for (DynamicObject row : subtree) {
            row.set("longnumber", newPrefix + row.getString("longnumber").substring(oldPrefix.length()));
            Store.save(row);
        }
        structure.set("parent", parentId == 0 ? null : parentId);
        Store.save(structure);
        updateLeaf(view.getLong("id"), oldParent);
        updateLeaf(view.getLong("id"), parentId);
    }

    /** The parent's place in the view, or null (the param failed): it must be there, not frozen, and not the org or below it. */
    private static DynamicObject parent(OrgParam p, DynamicObject org, DynamicObject view, long parentId) {
        DynamicObject parent = find(parentId, view.getString("number"));
        DynamicObject own = find(org.getLong("id"), view.getString("number"));
        if (parent == null || parent.getBoolean("isfreeze")
                || own != null && subtree(own).stream().anyMatch(row -> row.getLong("org.id") == parentId)) {
            fail(p, String.format(parent == null ? "“%s”的上级组织不在视图“%s”中" : parent.getBoolean("isfreeze")
                    ? "“%s”的上级组织在视图“%s”中已封存" : "“%s”不能挂在自身或其下级组织下（视图“%s”）", org.getString("name"), view.getString("fname")));
            return null;
        }
        return parent;
    }

    /** The org's place in the view, or null (the param failed). */
    private static DynamicObject place(OrgParam p, String viewNumber) {
        DynamicObject structure = find(p.getId(), viewNumber);
        if (structure == null) {
            fail(p, "组织" + p.getId() + "不在视图" + viewNumber + "中");
        }
        return structure;
    }

    private static DynamicObject view(String number) {
        DynamicObjectCollection views = Store.query("bos_org_biz", new QFilter("number", "=", number));
        return views.isEmpty() ? null : views.get(0);
    }

    private static DynamicObject find(long orgId, String viewNumber) {
        DynamicObjectCollection found = Store.query(STRUCTURE, new QFilter("org.id", "=", orgId).and("view.number", "=", viewNumber));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The place and those of its subordinates in its view. */
    private static List<DynamicObject> subtree(DynamicObject structure) {
        List<DynamicObject> rows = new ArrayList<>();
        rows.add(structure);
        for (int i = 0; i < rows.size(); i++) {
            rows.addAll(Store.query(STRUCTURE, new QFilter("view.id", "=", structure.getLong("view.id"))
                    .and("parent.id", "=", rows.get(i).getLong("org.id"))));
        }
        return rows;
    }

    private static void updateLeaf(long viewId, long orgId) {
        DynamicObjectCollection found = Store.query(STRUCTURE, new QFilter("org.id", "=", orgId).and("view.id", "=", viewId));
        if (orgId != 0 && !found.isEmpty()) {
            found.get(0).set("isleaf", Store.query(STRUCTURE, new QFilter("view.id", "=", viewId).and("parent.id", "=", orgId)).isEmpty());
            Store.save(found.get(0));
        }
    }

    private static void fail(OrgParam p, String msg) {
        p.setSuccess(false);
        p.setMsg(msg);
    }
}
