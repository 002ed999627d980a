// Stand-in for the platform's metadata service: the entity types built from the metadata.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.host.Meta;

public class MetadataServiceHelper {

    private MetadataServiceHelper() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return (MainEntityType) Meta.entityType(entityNumber);
    }
}
