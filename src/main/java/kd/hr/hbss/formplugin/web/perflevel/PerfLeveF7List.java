/*
 * Selection list for performance levels. It shows only levels of a current-version parent with
 * status 'C', sorted by parent number and then by level sequence. On close it loads the picked
 * rows and returns them to the caller as a list of maps, or as an empty list when nothing was
 * picked or nothing was loaded.
 */
package kd.hr.hbss.formplugin.web.perflevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 绩效等级选择界面
 */
public class PerfLeveF7List extends HRDataBaseList {

    /**
     * setFilter 过滤筛选条件
     * @param setFilterEvent 过滤事件
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Both conditions apply to the parent record through the 'perflevel' path, and are added
        // on top of the filters set by the base list.
        QFilter filter = new QFilter("perflevel.iscurrentversion", "=", "1");
        filter.and(new QFilter("perflevel.status", "=", "C"));
        setFilterEvent.addCustomQFilter(filter);
        String commonOrderBy = "perflevel.number, levelseq asc";
        setFilterEvent.setOrderBy(commonOrderBy);
    }

    /**
     * beforeClosed 选择完成后关闭事件
     * @param e 关闭事件
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        List<Map<String, Object>> returnData = new ArrayList<>(10);
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        List<Long> pkIdList = new ArrayList<>(10);
        // The empty list is still returned, so the caller always receives a list and never
        // nothing.
        if (selectedRows == null || selectedRows.isEmpty()) {
            this.getView().returnDataToParent(returnData);
            return;
        }
        for (ListSelectedRow selectedRow : selectedRows) {
            // Primary keys are cast to Long, so the rows of this list must have long ids.
            Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
            pkIdList.add(primaryKeyValue);
        }
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Rows are reloaded from 'hbss_perflevelhr' with only the fields copied below, and are
        // then read in the order the load returns them.
        DynamicObject[] perfLevelObjs = BusinessDataServiceHelper.load("hbss_perflevelhr",
                "id, name, levelseq, perflevel.id, perflevel.number, perflevel.name",
                new QFilter[] { idFilter });
        if (perfLevelObjs == null || perfLevelObjs.length < 1) {
            this.getView().returnDataToParent(returnData);
            return;
        }
        for (int i = 0; i < perfLevelObjs.length; i++) {
            // Each map holds the level's id, name and 'seq', plus its parent's id, number and name
            // under 'billId', 'billNumber' and 'billName'.
            Map<String, Object> perfLevelItem = new HashMap<>(16);
            DynamicObject perfLevelObj = perfLevelObjs[i];
            Long id = perfLevelObj.getLong("id");
            perfLevelItem.put("id", id);
            String name = perfLevelObj.getString("name");
            perfLevelItem.put("name", name);
            int seq = perfLevelObj.getInt("levelseq");
            perfLevelItem.put("seq", seq);
            Long perfLevelId = perfLevelObj.getLong("perflevel.id");
            perfLevelItem.put("billId", perfLevelId);
            String perfLevelNumber = perfLevelObj.getString("perflevel.number");
            perfLevelItem.put("billNumber", perfLevelNumber);
            String perfLevelName = perfLevelObj.getString("perflevel.name");
            perfLevelItem.put("billName", perfLevelName);
            returnData.add(perfLevelItem);
        }
        this.getView().returnDataToParent(returnData);
    }
}
