// Stand-in for the platform's main entity type: the type of a form's entity, as the host builds it
// from the metadata (kd.bos.host.Meta).
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }
}
