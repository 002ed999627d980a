// Stand-in for the platform's query filter. Instead of becoming SQL it is evaluated on the rows of
// the host's store: a property path (through references, multi-select references and entries; a
// path matches when any of its values does), a compare (=, !=, <>, >, >=, <, <=, in, not in, like,
// not like, is null, is not null) and a value, joined with and/or (and binds closer than or).
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    /** The filters joined to this one, each with "and" or "or". */
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the row passes: the or of groups of filters joined by and. */
    public boolean test(DynamicObject row) {
        boolean any = false;
        boolean group = matches(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            if ("and".equals(nest[0])) {
                group &= next;
            } else {
                any |= group;
                group = next;
            }
        }
        return any || group;
    }

    private boolean matches(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property.split("\\."), 0, found);
        boolean negative = cp.startsWith("not") || cp.equals("!=") || cp.equals("<>") || cp.equals("is not null");
        boolean hit = false;
        for (Object actual : found) {
            hit |= compare(actual);
        }
        // Unlike SQL, where a compare with NULL is unknown and drops the row, a null value here
        // passes "!=", "<>", "not in" and "not like" against a non-empty value. For "x != 5" with
        // x null, hit stays false and the row passes.
        return hit != negative;
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "is null":
            case "is not null":
                // A Long 0 counts as null here, so "is null" matches a stored 0. SQL IS NULL
                // matches only NULL.
                return actual == null || "".equals(actual) || Long.valueOf(0).equals(actual);
            case "in":
            case "not in":
                for (Object expected : values(value)) {
                    if (same(actual, expected)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(actual.toString()).matches();
            case ">":
                return order(actual) > 0;
            case ">=":
                return order(actual) >= 0;
            case "<":
                return order(actual) < 0;
            case "<=":
                return order(actual) <= 0;
            default:
                return same(actual, value);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long l : (long[]) value) {
                list.add(l);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected || "".equals(actual) || "".equals(expected);
        }
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getPkValue();
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return DynamicProperty.toBoolean(actual) == DynamicProperty.toBoolean(expected.toString());
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null) {
            return a.compareTo(b) == 0;
        }
        return text(actual).equals(text(expected));
    }

    private int order(Object actual) {
        if (actual == null) {
            return -1;
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(value);
        return a != null && b != null ? a.compareTo(b) : text(actual).compareTo(text(value));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    private static String text(Object value) {
        return value instanceof Date ? DynamicProperty.formatDate((Date) value) : value.toString();
    }

    /** The values at the end of the path; a broken or empty path gives null. */
    private static void collect(Object current, String[] path, int index, List<Object> found) {
        if (current instanceof Collection) {
            if (((Collection<?>) current).isEmpty()) {
                found.add(null);
            }
            for (Object item : (Collection<?>) current) {
                collect(item, path, index, found);
            }
            return;
        }
        if (!(current instanceof DynamicObject) || index == path.length) {
            found.add(current instanceof DynamicObject ? ((DynamicObject) current).getPkValue() : current);
            return;
        }
        DynamicObject obj = (DynamicObject) current;
        String rest = String.join(".", Arrays.copyOfRange(path, index, path.length));
        if (obj.containsProperty(rest)) {
            collect(obj.get(rest), path, path.length, found);
        } else if (obj.containsProperty(path[index]) || path[index].endsWith("_id")) {
            collect(obj.get(path[index]), path, index + 1, found);
        } else if (obj.containsProperty("fbasedataid")) {
            collect(obj.get("fbasedataid"), path, index, found);
        } else {
            throw new IllegalArgumentException("no property " + path[index] + " on " + obj.getDataEntityType().getName());
        }
    }

    /** The filter as JSON: property, cp, value and the joined filters. */
    public String toSerializedString() {
        return JSON.toJSONString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("property", property);
        map.put("cp", cp);
        map.put("value", value);
        List<Object> joined = new ArrayList<>();
        for (Object[] nest : nests) {
            joined.add(Arrays.asList(nest[0], ((QFilter) nest[1]).toMap()));
        }
        map.put("nests", joined);
        return map;
    }

    public static QFilter fromSerializedString(String json) {
        return fromMap(JSON.parseObject(json));
    }

    private static QFilter fromMap(JSONObject map) {
        QFilter filter = new QFilter(map.getString("property"), map.getString("cp"), map.get("value"));
        JSONArray joined = map.getJSONArray("nests");
        for (int i = 0; joined != null && i < joined.size(); i++) {
            filter.nests.add(new Object[] {joined.getJSONArray(i).getString(0), fromMap(joined.getJSONArray(i).getJSONObject(1))});
        }
        return filter;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }

    private String joinEntityPath;

    /** The entity the filter's path goes through (the host's query entities join it already). */
    public void setJoinEntityPath(String joinEntityPath) {
        this.joinEntityPath = joinEntityPath;
    }
}
