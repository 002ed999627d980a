// Stand-in for the platform's cache of entity metadata: the entity types the host builds from the metadata.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Meta;

public class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static DynamicObjectType getDataEntityType(String entityNumber) {
        return Meta.entityType(entityNumber);
    }
}
