// Stand-in for the platform's dynamic entity type, built by the host from the form metadata
// (kd.bos.host.Meta): the entity's properties in their order, entries and reference rows included.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection(this);

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(DynamicProperty property) {
        properties.add(property);
    }

    /** The property of this type or of one of its entries (at any depth) with that name. */
    public DynamicProperty findProperty(String name) {
        DynamicProperty found = properties.get(name);
        for (DynamicProperty p : properties) {
            if (found != null) {
                break;
            }
            if (p.isEntry()) {
                found = p.getItemType().findProperty(name);
            }
        }
        return found;
    }
}
