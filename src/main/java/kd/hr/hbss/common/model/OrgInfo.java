package kd.hr.hbss.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织信息: an org as it stands in one org view (its place there, whether it is frozen) and the
 * views that reference it. A plain bean, so that it survives JSON (the task data of the org checks).
 */
public class OrgInfo {

    /**
     * Fields stay null or false until set. JSON needs these getters and setters to carry each
     * field across.
     */
    private Long id;
    private String name;
    private String number;
    private Long orgPatternId;
    private Long viewId;
    private String viewNumber;
    private Long structureId;
    private Long parentId;
    private String longNumber;
    /**
     * This defaults to false, also for an org that is not in the view.
     */
    private boolean freeze;
    /**
     * Starts empty, so a fresh bean serialises as [] rather than null.
     */
    private List<String> referViews = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(Long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    /** Its bos_org_structure row in the view; null when it is not in the view. */
    public Long getStructureId() {
        return structureId;
    }

    public void setStructureId(Long structureId) {
        this.structureId = structureId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    /** The names of the views that hold the org or one of its subordinates and take them from this view. */
    public List<String> getReferViews() {
        return referViews;
    }

    /**
     * The list given is stored as the same reference, not copied.
     */
    public void setReferViews(List<String> referViews) {
        this.referViews = referViews;
    }
}
