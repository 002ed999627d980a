// Stand-in for the platform's parameter of an org operation: the org, the view it concerns (duty:
// the view's number) with its parent there, or several views at once (multiViewMap: view number to
// place); after the call, whether it succeeded and why not.
package kd.bos.org.model;

import java.util.TreeMap;

public class OrgParam {

    private long id;
    private String name;
    private String number;
    private String simpleName;
    private long parentId;
    private String duty;
    private long orgPatternId;
    private TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<>();
    private OperationType operationType;
    private boolean success = true;
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public long getOrgPatternId() {
        return orgPatternId;
    }

    public void setOrgPatternId(long orgPatternId) {
        this.orgPatternId = orgPatternId;
    }

    public TreeMap<String, OrgDutyView> getMultiViewMap() {
        return multiViewMap;
    }

    public void setMultiViewMap(TreeMap<String, OrgDutyView> multiViewMap) {
        this.multiViewMap = multiViewMap;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    private Long orgChangeRecordId;

    /** The org change record the operation carries out, if any. */
    public Long getOrgChangeRecordId() {
        return orgChangeRecordId;
    }

    public void setOrgChangeRecordId(Long orgChangeRecordId) {
        this.orgChangeRecordId = orgChangeRecordId;
    }
}
