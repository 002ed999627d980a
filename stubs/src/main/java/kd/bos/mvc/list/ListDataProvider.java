// Stand-in for the platform's list data provider: the rows of the list's entity that pass its
// filters, in its order, as rows of a type of their own (so a plug-in may add columns to them).
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {

    private String entityName;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;

    public void setQuery(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = filters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> found = new ArrayList<>(Store.query(entityName, filters.toArray(new QFilter[0])));
        Store.sort(found, orderBy);
        DynamicObjectType type = new DynamicObjectType(entityName);
        for (DynamicProperty p : found.isEmpty() ? new ArrayList<DynamicProperty>() : found.get(0).getDynamicObjectType().getProperties()) {
            if (!p.isCollection()) {
                type.addProperty(new DynamicProperty(p.getName(), p.getKind(), p.getBaseEntityId()));
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
        for (DynamicObject source : found.subList(Math.min(start, found.size()), (int) Math.min(found.size(), (long) start + limit))) {
            DynamicObject row = rows.addNew();
            for (DynamicProperty p : type.getProperties()) {
                row.set(p, source.get(p.getName()));
            }
        }
        return rows;
    }
}
