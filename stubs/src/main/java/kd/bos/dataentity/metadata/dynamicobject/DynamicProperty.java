// Stand-in for the platform's dynamic property: one field, entry or reference of a DynamicObjectType.
// Its kind comes from the metadata (text, integer, long, decimal, boolean, date, combo, mulcombo,
// basedata:ENTITY, mulbasedata:ENTITY, entry) and decides the value's Java type, its default and
// how it is kept in the store's JSON rows (references as ids, entries as lists of rows).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private final String kind;
    private final String refEntity;
    private DynamicObjectType itemType;
    private DynamicObjectType parent;
    private Object defaultValue;
    private boolean mustInput;
    private boolean stored = true;

    /** A property a plug-in adds at run time: it holds any value as given. */
    public DynamicProperty() {
        this(null, "object", null);
    }

    public DynamicProperty(String name, String kind, String refEntity) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKind() {
        return kind;
    }

    /** The entity a reference points to (basedata, mulbasedata), else null. */
    public String getBaseEntityId() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** Whether the store keeps the value: an entry only shown on the form ("transient") is not kept. */
    public boolean isStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public boolean isEntry() {
        return "entry".equals(kind);
    }

    public boolean isReference() {
        return refEntity != null && !isCollection();
    }

    public boolean isCollection() {
        return isEntry() || "mulbasedata".equals(kind);
    }

    public Object getValue(DynamicObject obj) {
        return obj.get(this);
    }

    public void setValue(DynamicObject obj, Object value) {
        obj.set(this, value);
    }

    /** A fresh value for a new object. */
    public Object createDefault(DynamicObject owner) {
        if (isCollection()) {
            return new DynamicObjectCollection(itemType, owner);
        }
        return defaultValue != null ? convert(defaultValue) : emptyValue();
    }

    private Object emptyValue() {
        switch (kind) {
            case "id":
            case "long":
                return 0L;
            case "integer":
                return 0;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "date":
            case "object":
                return null;
            default:
                return refEntity == null ? "" : null;
        }
    }

    /**
     * The value as this property holds it. A reference keeps an id as it is (the object resolves it
     * from the store when read); a collection is filled by the owner.
     */
    public Object convert(Object value) {
        if (value == null || isReference() || isCollection()) {
            return value == null ? emptyValue() : value;
        }
        switch (kind) {
            case "id":
            case "long":
                return toLong(value);
            case "integer":
                return (int) toLong(value);
            case "decimal":
                return "".equals(value) ? BigDecimal.ZERO : new BigDecimal(value.toString());
            case "boolean":
                return toBoolean(value);
            case "date":
                return toDate(value);
            case "object":
                return value;
            default:
                return value instanceof Date ? formatDate((Date) value) : value.toString();
        }
    }

    /** The value as the store's JSON rows keep it. */
    public Object toRaw(Object value) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                list.add(isEntry() ? row.toRaw() : row.get("fbasedataid_id"));
            }
            return list;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Date) {
            return formatDate((Date) value);
        }
        return value;
    }

    /** Fills a collection property of a new or loaded object from the raw list of a JSON row. */
    @SuppressWarnings("unchecked")
    public void fillCollection(DynamicObjectCollection target, Object raw) {
        if (!(raw instanceof Collection)) {
            return;
        }
        for (Object item : (Collection<Object>) raw) {
            DynamicObject row = target.addNew();
            if (isEntry()) {
                row.fromRaw((Map<String, Object>) item);
                if (row.getInt("seq") == 0) {
                    row.set("seq", target.size());
                }
            } else {
                row.set("fbasedataid", item);
            }
        }
    }

    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? 0 : new BigDecimal(text).longValue();
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date || "".equals(value)) {
            return value instanceof Date ? (Date) value : null;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }

    public static String formatDate(Date date) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }
}
