// Stand-in for the platform's organization property: a reference to bos_org, with the
// organization functions it is limited to.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class OrgProp extends DynamicProperty {

    private String orgFunc;

    public OrgProp(String name, String refEntity) {
        super(name, "org", refEntity);
    }

    public String getOrgFunc() {
        return orgFunc;
    }

    public void setOrgFunc(String orgFunc) {
        this.orgFunc = orgFunc;
    }
}
