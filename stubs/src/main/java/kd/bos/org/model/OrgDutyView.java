// Stand-in for the platform's place of an org in one org view: its parent there.
package kd.bos.org.model;

public class OrgDutyView {

    private long parentId;

    public OrgDutyView() {
    }

    public OrgDutyView(long parentId) {
        this.parentId = parentId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}
