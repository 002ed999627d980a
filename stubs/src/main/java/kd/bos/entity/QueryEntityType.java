// Stand-in for the platform's query entity: an entity of the metadata with "query": {"entity": the
// main entity, "alias": {name: a field of the main entity}, "join": {"entity": E, "on": E's reference
// to the main entity, "alias": [names]}}. Its rows are the main entity's stored rows, each with the
// aliases of its own fields, and, with a join, once per joined row (the aliases holding that row's id),
// or once without when none joins.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.host.Meta;
import kd.bos.host.Store;

public class QueryEntityType extends DynamicObjectType {

    public QueryEntityType(String name) {
        super(name);
    }

    /** The rows of the query, as the store keeps rows. */
    public List<Map<String, Object>> rows() {
        JSONObject query = Meta.form(getName()).getJSONObject("query");
        JSONObject alias = query.getJSONObject("alias") == null ? new JSONObject() : query.getJSONObject("alias");
        JSONObject join = query.getJSONObject("join");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> main : Store.raw(query.getString("entity"))) {
            Map<String, Object> row = new LinkedHashMap<>(main);
            for (String name : alias.keySet()) {
                row.put(name, main.get(alias.getString(name)));
            }
            boolean joined = false;
            for (Map<String, Object> other : join == null ? new ArrayList<Map<String, Object>>() : Store.raw(join.getString("entity"))) {
                if (DynamicProperty.toLong(other.get(join.getString("on"))) == DynamicProperty.toLong(main.get("id"))) {
                    Map<String, Object> copy = new LinkedHashMap<>(row);
                    join.getJSONArray("alias").forEach(name -> copy.put(name.toString(), other.get("id")));
                    rows.add(copy);
                    joined = true;
                }
            }
            if (!joined) {
                rows.add(row);
            }
        }
        return rows;
    }
}
