// Stand-in for the platform's data-entity serializer: the object as JSON, on fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class DataEntitySerializer {

    private DataEntitySerializer() {
    }

    public static String serializerToString(Object value, DataEntitySerializerOption option) {
        // Option ignored, unlike the platform.
        return JSON.toJSONString(value);
    }
}
