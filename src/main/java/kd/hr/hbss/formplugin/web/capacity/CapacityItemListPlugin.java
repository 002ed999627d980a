/*
 * List plugin for capability items. In the history-version view it removes the columns listed in
 * REMOVE_COLS. In the hbp_histemplatetreelistf7 view it adds a data-permission filter fetched from
 * an HR service. When the history-item flag is passed, it strips the status and current-version
 * filters so every version is listed. It also hides the tree toolbar's new, edit and delete
 * buttons.
 */
package kd.hr.hbss.formplugin.web.capacity;

import com.google.common.collect.Sets;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.newhismodel.HisModelGroupCommonPlugin;

/**
 * 能力项科目基本信息列表
 */
public class CapacityItemListPlugin extends HisModelGroupCommonPlugin {

    /**
     * Holds list field keys of columns to drop when the "showhisversion" option is passed.
     */
    private final Set<String> REMOVE_COLS = Sets.newHashSet();

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        String option = this.getView().getFormShowParameter().getCustomParam("option");
        if (HRStringUtils.equals(option, "showhisversion")) {
            args.getListColumns().removeIf(column -> REMOVE_COLS.contains(column.getListFieldKey()));
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        List<QFilter> qFilters = event.getQFilters();
        // F7 列表按数据权限过滤
        if ("hbp_histemplatetreelistf7".equals(this.getView().getEntityId())) {
            long currUserId = RequestContext.get().getCurrUserId();
            String appId = AppMetadataCache.getAppInfo("tdcs").getId();
            // Asks the hrcs permission service for the current user's rule on hbss_capacityitem
            // under the "tdcs" app id and a fixed permission item id. A null result leaves the
            // filters as they are.
            QFilter dataRuleFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSDataPermissionService", "getDataRule", new Object[]{currUserId, appId, "hbss_capacityitem", "47150e89000000ac", null});
            if (null != dataRuleFilter) {
                qFilters.add(dataRuleFilter);
            }
        }
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if ("showHisItemValue".equals(formShowParameter.getCustomParam("showHisItemKey"))) {
            // Removing through the iterator edits the event's own filter list in place without a
            // ConcurrentModificationException.
            Iterator<QFilter> iterator = qFilters.iterator();
            while (iterator.hasNext()) {
                String property = iterator.next().getProperty();
                if ("datastatus".equals(property) || "iscurrentversion".equals(property)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void initTreeToolbar(EventObject e) {
        super.initTreeToolbar(e);
        // Runs after the parent's toolbar setup so these buttons stay hidden.
        getView().setVisible(Boolean.FALSE, "btnnew", "btnedit", "btndel");
    }
}
