// Stand-in for the platform's system parameters: the public parameters are the rows of
// bos_publicparameter (name, value) of the seed data.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class SystemParamServiceHelper {

    private SystemParamServiceHelper() {
    }

    public static Map<String, Object> loadPublicParametersFromCache() {
        Map<String, Object> parameters = new HashMap<>();
        for (DynamicObject row : Store.query("bos_publicparameter")) {
            parameters.put(row.getString("name"), row.get("value"));
        }
        return parameters;
    }
}
