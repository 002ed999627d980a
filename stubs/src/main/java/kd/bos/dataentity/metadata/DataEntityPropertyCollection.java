// Stand-in for the platform's property collection of an entity type: a list that is also
// looked up by name. A property added to it joins its type.
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataEntityPropertyCollection extends ArrayList<DynamicProperty> {

    private static final long serialVersionUID = 1L;

    private final transient DynamicObjectType owner;

    public DataEntityPropertyCollection(DynamicObjectType owner) {
        this.owner = owner;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public DynamicProperty get(String name) {
        for (DynamicProperty p : this) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public boolean add(DynamicProperty property) {
        property.setParent(owner);
        return super.add(property);
    }
}
