// Stand-in for the platform's reference check of base data: whether a saved record is referenced
// by a row of any entity in the host's store (kd.bos.host.Store), through a reference, a
// multi-select reference or an entry row; a draft row (status A) counts only when asked.
package kd.bos.basedataref;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public class BaseDataCheckRefrence {

    private boolean draftValidReference;

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    public BaseDataCheckRefrenceResult checkRef(BasedataEntityType entityType, Object pk) {
        long id = DynamicProperty.toLong(pk);
        boolean referenced = false;
        for (String entity : Store.entities()) {
            if (id == 0 || !Meta.exists(entity)) {
                continue;
            }
            for (Map<String, Object> row : Store.raw(entity)) {
                boolean self = entity.equals(entityType.getName()) && DynamicProperty.toLong(row.get("id")) == id;
                boolean draft = "A".equals(row.get("status"));
                referenced |= !self && (draftValidReference || !draft) && refers(Meta.entityType(entity), row, entityType.getName(), id);
            }
        }
        return new BaseDataCheckRefrenceResult(referenced);
    }

    @SuppressWarnings("unchecked")
    private static boolean refers(DynamicObjectType type, Map<String, Object> row, String entity, long id) {
        for (DynamicProperty p : type.getProperties()) {
            Object value = row.get(p.getName());
            if (p.isEntry() && value instanceof List) {
                for (Object item : (List<Object>) value) {
                    if (item instanceof Map && refers(p.getItemType(), (Map<String, Object>) item, entity, id)) {
                        return true;
                    }
                }
            } else if (entity.equals(p.getBaseEntityId())) {
                for (Object ref : value instanceof Collection ? (Collection<Object>) value : Collections.singletonList(value)) {
                    if (DynamicProperty.toLong(ref) == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
