// Stand-in for the HR platform's JSON form of a data object: its stored values (references as
// ids), read back into an object of the entity.
package kd.hr.hbp.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Meta;

public class DynamicObjectJsonSerializer {

    private DynamicObjectJsonSerializer() {
    }

    public static String convertDynamicObjectToJson(DynamicObject object) {
        return JSON.toJSONString(object.toRaw());
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject parseDynamicObjectJson(String json, String entityName) {
        return json == null ? null : new DynamicObject(Meta.entityType(entityName)).fromRaw(JSON.parseObject(json, Map.class));
    }
}
