/*
 * Customises the grade configuration rule list. After binding it hides two toolbar buttons. It
 * then wraps the list data provider so that each fetched page gets a listnodename column. That
 * column holds the distinct rulegrade names from each record's gradeconfigentry rows, joined with
 * ";" and capped at 60 characters. packageData keeps the default cell handling unless the form was
 * opened with option showhisversion. In that mode it hides the revise and his_copy actions in the
 * operation column for rows that carry datastatus.
 */
package kd.hr.hbss.formplugin.web.rulergrade;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.common.util.ListUtils;

public class RulerGradeList extends AbstractListPlugin {
    private static final String LISTNODENAME = "listnodename";
    private static final String ENTRYENTITY = "gradeconfigentry";
    private static final String HBSS_RULERGRADE = "hbss_rulegrade";
    private static final String RULE_GRADE = "rulegrade";
    /**
     * Largest number of characters shown in the joined listnodename text.
     */
    private static final int LIMIT_LEN = 60;

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        getView().setVisible(false, "versionchangecomparebtn","insertdatabtn");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The base provider fetches the current page first; the names are then filled in
                // with one extra query for just that page's ids.
                DynamicObjectCollection rows = super.getData(start, limit);
                // An empty page returns early, so no query is built with an empty "in" list.
                if (rows.isEmpty()) {
                    return rows;
                }
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(HBSS_RULERGRADE);
                List<Long> idList = rows.stream().map(row1 -> row1.getLong("id")).collect(Collectors.toList());
                QFilter qFilter = new QFilter("id", "in", idList);
                // Fetches only the id and the rulegrade field of each entry row, which is enough
                // to build the names.
                DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id,gradeconfigentry.rulegrade", new QFilter[]{qFilter});
                Map<Long, String> nodeNameMap = new HashMap<>(16);
                for (DynamicObject dynamicObject : dynamicObjects) {
                    DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(ENTRYENTITY);
                    // A record with no entry rows gets no map entry, so its listnodename stays
                    // null.
                    if (!HRObjectUtils.isEmpty(dynamicObjectCollection)) {
                        //  分录设置是多选，即一个等级配置可能配置了多个绩效等级，在页面展示时需把这些等级名称显示出来，并且用;从拼接，另外还要考虑拼接后的长度
                        String name = dynamicObjectCollection.stream()
                                .map(dyc -> dyc.getString(RULE_GRADE))
                                .distinct()
                                .collect(Collectors.joining(";"));
                        // Longer text is cut to its first 60 characters, even in the middle of a
                        // name; for example, a 75-character join keeps characters 0 to 59.
                        if (name.length() >= LIMIT_LEN) {
                            name = name.substring(0, LIMIT_LEN);
                        }
                        nodeNameMap.put(dynamicObject.getLong("id"), name);
                    }
                }
                for (DynamicObject row : rows) {
                    // Registers listnodename on the row's entity type if it is missing, so that
                    // the set below has a property to write to.
                    addPropertyIfNotFound(row.getDataEntityType(), LISTNODENAME, null);
                    // Ids with no entry in nodeNameMap get null here.
                    row.set(LISTNODENAME, nodeNameMap.get(row.getLong("id")));
                }
                return rows;
            }
        });
    }

    /**
     * Adds a property only when the name is absent, so repeated calls for each row and each page
     * do not add it twice. A default value is set only when it is non-null.
     */
    private void addPropertyIfNotFound(IDataEntityType dataEntityType, String propertyName, Object defaultValue) {
        if (!dataEntityType.getProperties().containsKey(propertyName)) {
            DynamicProperty property = new DynamicProperty();
            property.setName(propertyName);
            if (Objects.nonNull(defaultValue)) {
                property.setDefaultValue(defaultValue);
            }
            dataEntityType.getProperties().add(property);
        }
    }

    @Override
    public void packageData(PackageDataEvent event) {
        String option = this.getView().getFormShowParameter().getCustomParam("option");
        // Any option other than showhisversion, including none, goes straight to the default
        // handling.
        if (!HRStringUtils.equals(option, "showhisversion")) {
            // 默认显示当前版本的数据
            super.packageData(event);
            return;
        }// 否则显示历史版本数据

        // In history mode, cells that are not in the operation column, and rows lacking
        // datastatus, return before super.packageData is called.
        if (!(event.getSource() instanceof ListOperationColumnDesc)) {
            return;
        }
        if (!event.getRowData().containsProperty("datastatus")) {
            return;
        }
        // The formatted value of an operation column cell is treated as a list of
        // OperationColItem.
        List<OperationColItem> operationColItems = ListUtils.castList(event.getFormatValue(), OperationColItem.class);
        // Only items keyed revise or his_copy are hidden. The base handling then runs on the
        // changed items.
        operationColItems.stream()
                .filter(opItem -> "revise".equals(opItem.getOperationKey()) || "his_copy".equals(opItem.getOperationKey()))
                .forEach(opItem -> opItem.setVisible(false));
        super.packageData(event);
    }
}
