// Stand-in for the platform's entity type of base data (the metadata's "kind": "base").
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class BasedataEntityType extends DynamicObjectType {

    public BasedataEntityType(String name) {
        super(name);
    }
}
