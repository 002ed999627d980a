// Host stand-in: the in-memory database. Rows are kept per entity as the JSON seed files give
// them (references as ids, entries as lists of rows) and are turned into DynamicObjects of the
// entity's type when read. Saves and deletes change the rows; new rows get the next free id.
package kd.bos.host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<Map<String, Object>>> ROWS = new LinkedHashMap<>();

    private Store() {
    }

    public static void clear() {
        ROWS.clear();
    }

    /** Adds the rows of a seed file: {"entity": [{"id": 1, ...}, ...], ...}. */
    public static void load(Path file) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        for (String entity : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                raw(entity).add(new LinkedHashMap<>(rows.getJSONObject(i)));
            }
        }
    }

    /** The stored rows of an entity, as kept. */
    public static List<Map<String, Object>> raw(String entity) {
        return ROWS.computeIfAbsent(entity, e -> new ArrayList<>());
    }

    /** The rows of an entity that pass every filter, in stored order. */
    public static DynamicObjectCollection query(String entity, QFilter... filters) {
        DynamicObjectCollection result = new DynamicObjectCollection(Meta.entityType(entity), null);
        for (Map<String, Object> raw : new ArrayList<>(rows(entity))) {
            DynamicObject row = new DynamicObject(Meta.entityType(entity)).fromRaw(raw);
            boolean pass = true;
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                pass &= filter == null || filter.test(row);
            }
            if (pass) {
                result.add(row);
            }
        }
        return result;
    }

    /** The row with that id, or null. */
    public static DynamicObject loadReference(String entity, Object id) {
        Map<String, Object> raw = find(entity, DynamicProperty.toLong(id));
        return raw == null ? null : new DynamicObject(Meta.entityType(entity)).fromRaw(raw);
    }

    private static Map<String, Object> find(String entity, long id) {
        for (Map<String, Object> raw : raw(entity)) {
            if (DynamicProperty.toLong(raw.get("id")) == id) {
                return raw;
            }
        }
        return null;
    }

    /** Writes the object and its entry rows, giving new ones the next free ids; returns its id. */
    public static Object save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        long[] next = {maxId(raw(entity)) + 1};
        assignIds(obj, next);
        Map<String, Object> stored = find(entity, obj.getLong("id"));
        if (stored == null) {
            raw(entity).add(obj.toRaw());
        } else {
            stored.putAll(obj.toRaw());
        }
        return obj.getPkValue();
    }

    public static boolean delete(String entity, Object id) {
        return raw(entity).remove(find(entity, DynamicProperty.toLong(id)));
    }

    private static void assignIds(DynamicObject obj, long[] next) {
        if (obj.getLong("id") == 0) {
            obj.set("id", next[0]++);
        }
        for (DynamicProperty p : obj.getDynamicObjectType().getProperties()) {
            if (p.isEntry()) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(p.getName());
                for (int i = 0; i < rows.size(); i++) {
                    rows.get(i).set("seq", i + 1);
                    assignIds(rows.get(i), next);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static long maxId(List<?> rows) {
        long max = 0;
        for (Object row : rows) {
            for (Object value : ((Map<String, Object>) row).values()) {
                if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
                    max = Math.max(max, maxId((List<?>) value));
                }
            }
            max = Math.max(max, DynamicProperty.toLong(((Map<String, Object>) row).get("id")));
        }
        return max;
    }

    /** Sorts rows by "a.b asc, c desc": by each key in turn, numbers by value, nulls first. */
    public static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy.trim().split("\\s*,\\s*")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> byKey = Comparator.comparing(row -> sortKey(row.get(words[0])), Comparator.nullsFirst(Store::compareKeys));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byKey.reversed() : byKey);
        }
        rows.sort(order);
    }

    private static Object sortKey(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static int compareKeys(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    /** The entities that have rows in the store. */
    public static List<String> entities() {
        return new ArrayList<>(ROWS.keySet());
    }

    /** The rows an entity reads: its stored rows, or those of its query (kd.bos.entity.QueryEntityType). */
    private static List<Map<String, Object>> rows(String entity) {
        DynamicObjectType type = Meta.entityType(entity);
        return type instanceof kd.bos.entity.QueryEntityType ? ((kd.bos.entity.QueryEntityType) type).rows() : raw(entity);
    }
}
