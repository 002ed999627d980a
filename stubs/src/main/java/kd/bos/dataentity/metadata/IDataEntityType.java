// Stand-in for the platform's entity-type interface: the type of a DynamicObject.
package kd.bos.dataentity.metadata;

import java.util.Collection;

public interface IDataEntityType {

    String getName();

    Collection<? extends IDataEntityProperty> getProperties();
}
