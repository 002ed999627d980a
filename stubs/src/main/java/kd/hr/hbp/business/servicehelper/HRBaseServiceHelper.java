// Stand-in for the HR platform's data service of one entity, on the host's store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The rows passing the filters, as whole objects with their entries. */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The same, sorted by "field [asc|desc], ...". */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return queryColl(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The rows passing the filters (all rows without filters); "ref.field" names read through references. */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    /** The row with that primary key, or null. */
    public DynamicObject queryOne(Object pk) {
        return Store.loadReference(entityName, pk);
    }

    /** The row with that primary key, or null; the fields named are read from it. */
    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    /** The first row passing the filters, or null. */
    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    /** Whether any row passes the filters. */
    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    /** The first row passing the filter, or null. */
    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return queryOne(selectFields, new QFilter[] {filter});
    }

    /** The first row passing the filters, or null; a field given an alias ("org.id id") is read under the alias too. */
    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        DynamicObject[] rows = query(selectFields, filters);
        return rows.length == 0 ? null : withAliases(rows[0], selectFields);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, new QFilter[] {filter});
    }

    /** The row with that id, or null. */
    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, new QFilter("id", "=", pk));
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    /** A new row of the entity, not stored. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(kd.bos.host.Meta.entityType(entityName));
    }

    /** The rows passing the filters, sorted by "field [asc|desc], ...". */
    public kd.bos.dataentity.entity.DynamicObjectCollection queryColl(String selectFields, QFilter[] filters, String orderBy) {
        kd.bos.dataentity.entity.DynamicObjectCollection rows = Store.query(entityName, filters);
        Store.sort(rows, orderBy);
        return rows;
    }

    private static DynamicObject withAliases(DynamicObject row, String selectFields) {
        java.util.Map<String, String> aliases = new java.util.LinkedHashMap<>();
        for (String field : selectFields.split(",")) {
            String[] words = field.trim().split("\\s+");
            if (words.length == 2) {
                aliases.put(words[1], words[0]);
            }
        }
        if (aliases.isEmpty()) {
            return row;
        }
        kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type = new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(row.getDynamicObjectType().getName());
        for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : row.getDynamicObjectType().getProperties()) {
            if (!p.isCollection() && !aliases.containsKey(p.getName())) {
                type.addProperty(new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty(p.getName(), p.getKind(), p.getBaseEntityId()));
            }
        }
        for (String alias : aliases.keySet()) {
            kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p = new kd.bos.dataentity.metadata.dynamicobject.DynamicProperty();
            p.setName(alias);
            type.addProperty(p);
        }
        DynamicObject result = new DynamicObject(type);
        for (kd.bos.dataentity.metadata.dynamicobject.DynamicProperty p : type.getProperties()) {
            result.set(p, row.get(aliases.getOrDefault(p.getName(), p.getName())));
        }
        return result;
    }
}
