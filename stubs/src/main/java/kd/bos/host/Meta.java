// Host stand-in: reads the forms and entities of the metadata/ folders (the application's in
// src/main/resources, the platform's in stubs/src/main/resources) and builds their entity types.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.OrgProp;

public final class Meta {

    private static final Map<String, JSONObject> FORMS = new HashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    private Meta() {
    }

    public static boolean exists(String formId) {
        return formId != null && Meta.class.getClassLoader().getResource("metadata/" + formId + ".json") != null;
    }

    /** The form's metadata; throws where there is none. */
    public static JSONObject form(String formId) {
        return FORMS.computeIfAbsent(formId, id -> {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no metadata for form " + id);
                }
                return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The entity a form works on: its "entity", else the form itself. */
    public static String entityOf(String formId) {
        String entity = form(formId).getString("entity");
        return entity == null ? formId : entity;
    }

    /** The type of an entity, from the form whose id is the entity's name. */
    public static DynamicObjectType entityType(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            JSONObject form = form(entity);
            if (!entity.equals(entityOf(entity))) {
                return entityType(entityOf(entity));
            }
            type = form.containsKey("query") ? new kd.bos.entity.QueryEntityType(entity)
                    : "base".equals(form.getString("kind")) ? new kd.bos.entity.BasedataEntityType(entity) : new kd.bos.entity.MainEntityType(entity);
            TYPES.put(entity, type);
            type.addProperty(new DynamicProperty("id", "id", null));
            addFields(type, form.getJSONObject("fields"));
            addEntries(type, form.getJSONObject("entries"));
        }
        return type;
    }

    private static void addEntries(DynamicObjectType owner, JSONObject entries) {
        if (entries == null) {
            return;
        }
        for (String name : entries.keySet()) {
            JSONObject fields = entries.getJSONObject(name);
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("id", "id", null));
            rowType.addProperty(new DynamicProperty("seq", "integer", null));
            addFields(rowType, fields);
            addEntries(rowType, fields.getJSONObject("entries"));
            DynamicProperty entry = new DynamicProperty(name, "entry", null);
            entry.setItemType(rowType);
            entry.setStored(!fields.getBooleanValue("transient"));
            owner.addProperty(entry);
        }
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (!"entries".equals(field.getKey()) && !"transient".equals(field.getKey())) {
                type.addProperty(property(field.getKey(), field.getValue()));
            }
        }
    }

    /** A field's spec is its kind ("text", "basedata:bos_org", ...) or an object with type, default, mustinput. */
    private static DynamicProperty property(String name, Object spec) {
        JSONObject options = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof JSONObject ? options.getString("type") : spec.toString();
        int colon = kind.indexOf(':');
        String ref = colon < 0 ? null : kind.substring(colon + 1);
        kind = colon < 0 ? kind : kind.substring(0, colon);
        DynamicProperty p = kind.endsWith("combo") ? new ComboProp(name, kind)
                : "org".equals(kind) ? new OrgProp(name, ref == null ? "bos_org" : ref) : new DynamicProperty(name, kind, ref);
        JSONObject items = options.getJSONObject("items");
        for (String value : items == null ? new java.util.ArrayList<String>() : items.keySet()) {
            ((ComboProp) p).getComboItems().add(new ValueMapItem(null, value, new LocaleString(items.getString(value))));
        }
        p.setDefaultValue(options.get("default"));
        p.setMustInput(options.getBooleanValue("mustinput"));
        p.setStored(!options.getBooleanValue("transient"));
        if ("mulbasedata".equals(kind)) {
            DynamicObjectType rowType = new DynamicObjectType(name);
            rowType.addProperty(new DynamicProperty("pkid", "id", null));
            rowType.addProperty(new DynamicProperty("fbasedataid", "basedata", ref));
            p.setItemType(rowType);
        }
        return p;
    }
}
