package kd.hr.hbss.bussiness.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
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
     * the form: each saved entry names a form that a form refers to, and a form may have several.
     */
    public static boolean existsCircularDep(String basedataNumber, String refBasedataNumber) {
        // Every white-list row is read once into a map from form to the forms it refers to, so the
        // walk below needs no further queries.
        Map<String, Set<String>> refsByForm = new HashMap<>(16);
        for (DynamicObject whiteList : new HRBaseServiceHelper("hbss_paramwhitelist").queryOriginalArray("basedata.number, refbasedata.number", null)) {
            // A row missing either number adds no reference.
            if (whiteList.getString("basedata.number") != null && whiteList.getString("refbasedata.number") != null) {
                refsByForm.computeIfAbsent(whiteList.getString("basedata.number"), k -> new HashSet<>(16)).add(whiteList.getString("refbasedata.number"));
            }
        }
        Set<String> visited = new HashSet<>(16);
        Deque<String> toVisit = new LinkedList<>();
        toVisit.add(refBasedataNumber);
        while (!toVisit.isEmpty()) {
            String current = toVisit.poll();
            // visited stops the walk from looping on a cycle that does not pass through
            // basedataNumber. A null starting number gives false.
            if (current == null || !visited.add(current)) {
                continue;
            }
            // Example: if B→C and C→A are saved, existsCircularDep("A", "B") walks B, C, A and
            // returns true. If both numbers are equal, it returns true at once.
            if (current.equals(basedataNumber)) {
                return true;
            }
            toVisit.addAll(refsByForm.getOrDefault(current, Collections.emptySet()));
        }
        return false;
    }

    /** The ids of the apps of a cloud. */
    public static List<String> getAllAppByCloudId(String cloudId) {
        // Long.valueOf throws NumberFormatException for a null or non-numeric id.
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
