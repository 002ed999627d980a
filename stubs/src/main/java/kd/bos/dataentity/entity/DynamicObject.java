// Stand-in for the platform's DynamicObject: a row of an entity, a row of an entry or a query
// result. Values are kept by property name; a reference set by id is read from the store
// (kd.bos.host.Store) the first time it is asked for.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty p : type.getProperties()) {
            values.put(p.getName(), p.createDefault(this));
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** A property's value; "ref_id" gives a reference's id, and "ref.prop" a value of the row it refers to. */
    public Object get(String name) {
        DynamicProperty p = type.getProperty(name);
        int dot = name.indexOf('.');
        if (p == null && dot > 0 && type.getProperty(name.substring(0, dot)) != null) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        if (p == null && name.endsWith("_id")) {
            DynamicProperty ref = type.getProperty(name.substring(0, name.length() - 3));
            if (ref != null && ref.isReference()) {
                Object value = values.get(ref.getName());
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue()
                        : value == null ? 0L : DynamicProperty.toLong(value);
            }
        }
        return get(property(name));
    }

    public Object get(DynamicProperty p) {
        Object value = values.get(p.getName());
        if (p.isReference() && value != null && !(value instanceof DynamicObject)) {
            value = Store.loadReference(p.getBaseEntityId(), value);
            values.put(p.getName(), value);
        }
        return value;
    }

    public void set(String name, Object value) {
        set(property(name), value);
    }

    public void set(DynamicProperty p, Object value) {
        if (p.isCollection()) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(p.getName());
            Collection<?> items = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value)
                    : value == null || "".equals(value) ? java.util.Collections.emptyList()
                    : java.util.Arrays.asList(value.toString().split(","));
            Object[] copy = items.toArray();
            rows.clear();
            for (Object item : copy) {
                if (p.isEntry()) {
                    ((DynamicObject) item).setParent(this);
                    rows.add((DynamicObject) item);
                } else if (!"".equals(item)) {
                    boolean isRow = item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid");
                    rows.addNew().set("fbasedataid", isRow ? ((DynamicObject) item).get("fbasedataid") : item);
                }
            }
            return;
        }
        boolean noReference = p.isReference() && (value == null || "".equals(value) || Long.valueOf(0).equals(toLongOrNull(value)));
        values.put(p.getName(), noReference ? null : p.convert(value));
    }

    private static Long toLongOrNull(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : null;
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = type.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException("property " + name + " does not exist on " + type.getName());
        }
        return p;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value instanceof Date ? DynamicProperty.formatDate((Date) value) : value.toString();
    }

    public long getLong(String name) {
        return DynamicProperty.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        return DynamicProperty.toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || "".equals(value) ? null : value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return DynamicProperty.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        return new LocaleString(getString(name));
    }

    /** The row as the store keeps it: references as ids, entries as lists of rows. */
    public Map<String, Object> toRaw() {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (DynamicProperty p : type.getProperties()) {
            if (p.isStored()) {
                raw.put(p.getName(), p.toRaw(values.get(p.getName())));
            }
        }
        return raw;
    }

    /** Takes the values of a stored row; properties the row lacks keep their defaults. */
    public DynamicObject fromRaw(Map<String, Object> raw) {
        for (DynamicProperty p : type.getProperties()) {
            if (raw.containsKey(p.getName())) {
                if (p.isCollection()) {
                    p.fillCollection((DynamicObjectCollection) values.get(p.getName()), raw.get(p.getName()));
                } else {
                    set(p, raw.get(p.getName()));
                }
            }
        }
        return this;
    }

    @Override
    public String toString() {
        return type.getName() + toRaw();
    }
}
