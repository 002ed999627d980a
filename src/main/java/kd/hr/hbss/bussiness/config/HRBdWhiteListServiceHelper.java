package kd.hr.hbss.bussiness.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础资料参数白名单服务
 */
public class HRBdWhiteListServiceHelper {

    private HRBdWhiteListServiceHelper() {
    }

    /**
     * Whether following the saved white-list references from the referenced form leads back to
     * the form: each saved entry names the form that a form refers to.
     */
    public static boolean existsCircularDep(String basedataNumber, String refBasedataNumber) {
        Map<String, String> refByForm = new HashMap<>(16);
        for (DynamicObject whiteList : new HRBaseServiceHelper("hbss_paramwhitelist").queryOriginalArray("basedata, basedata.number, refbasedata, refbasedata.number", null)) {
            if (whiteList.getDynamicObject("basedata") != null && whiteList.getDynamicObject("refbasedata") != null) {
                refByForm.put(whiteList.getString("basedata.number"), whiteList.getString("refbasedata.number"));
            }
        }
        Set<String> visited = new HashSet<>(16);
        for (String current = refBasedataNumber; current != null && visited.add(current); current = refByForm.get(current)) {
            if (current.equals(basedataNumber)) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the apps of a cloud. */
    public static List<String> getAllAppByCloudId(String cloudId) {
        return queryValues("bos_devportal_bizapp", "id", new QFilter("bizcloud", "=", Long.valueOf(cloudId)));
    }

    /** The numbers of the forms of an app. */
    public static List<String> getEntityNumByAppId(String appId) {
        return queryValues("bos_formmeta", "number", new QFilter("bizappid", "=", Long.valueOf(appId)));
    }

    private static List<String> queryValues(String entityName, String field, QFilter filter) {
        List<String> values = new ArrayList<>(16);
        for (DynamicObject row : new HRBaseServiceHelper(entityName).queryOriginalArray(field, new QFilter[] {filter})) {
            values.add(row.getString(field));
        }
        return values;
    }
}
