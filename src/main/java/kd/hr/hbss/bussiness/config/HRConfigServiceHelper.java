/*
 * Reads the hbss_parameterconfig row whose basedatafield equals the entity number and returns its
 * auditcheck flag inside a map.
 */
package kd.hr.hbss.bussiness.config;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础资料参数配置服务
 */
public class HRConfigServiceHelper {

    private HRConfigServiceHelper() {
    }

    /** The parameters configured for a base-data entity (auditcheck); empty where none is configured. */
    public static Map<String, Object> getParamByEntity(String entityNumber) {
        // A missing key means no configuration row exists, which callers can tell apart from a
        // stored false.
        Map<String, Object> params = new HashMap<>(4);
        DynamicObject config = new HRBaseServiceHelper("hbss_parameterconfig").queryOne("auditcheck",
                new QFilter[]{new QFilter("basedatafield", "=", entityNumber)});
        if (config != null) {
            // The flag is only put in when a row was found.
            params.put("auditcheck", config.getBoolean("auditcheck"));
        }
        return params;
    }
}
