/*
 * Provides the selection list for performance grade entries: setFilter limits the rows to entries
 * whose grade configuration rule is the current version with status C, sorted by rule number and
 * then by gradeseq. When the list closes, beforeClosed reloads the selected rows from
 * hbss_rulegradehr by primary key. It turns each one into a map with the grade's own id, name and
 * seq plus its rule's id, number and name, and hands that list to the parent view.
 */
package kd.hr.hbss.formplugin.web.rulergrade;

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
 * 等级配置规则列表查询控件
 */
public class RuleGradeF7List extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent){
        // The base filter runs first, so the conditions added below narrow the inherited filter
        // rather than replace it.
        super.setFilter(setFilterEvent);
        // Both conditions must hold: a row is kept only when its rule is the current version and
        // its status is C.
        QFilter filter =new QFilter("rulegrade.iscurrentversion", "=", "1");
        filter.and(new QFilter("rulegrade.status", "=", "C"));
        //1.过滤等级配置规则为 有效的 最新版本数据
        setFilterEvent.addCustomQFilter(filter);
        //2.按照 等级配置规则编码、绩效等级序号 asc 排序
        String commonOrderBy="rulegrade.number, gradeseq asc";
        setFilterEvent.setOrderBy(commonOrderBy);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Starts empty, so the parent still gets a list, an empty one, when nothing was selected.
        List<Map<String, Object>> returnData = new ArrayList<>(10);
        ListSelectedRowCollection selectedRows = getSelectedRows();
        List<Long> pkIdList = new ArrayList<>(10);
        if (selectedRows != null && !selectedRows.isEmpty()) {
            for (ListSelectedRow selectedRow : selectedRows) {
                // The primary key is cast to Long, so this code expects a numeric id; any other
                // key type fails here at runtime.
                Long primaryKeyValue = (Long) selectedRow.getPrimaryKeyValue();
                pkIdList.add(primaryKeyValue);
            }
            // 加载绩效等级数据
            QFilter perfLevelFilter = new QFilter("id", "in", pkIdList);
            // Loads only the listed fields, including the referenced rule's id, number and name,
            // for the ids the user selected.
            DynamicObject[] perfLevelObjs = BusinessDataServiceHelper.load("hbss_rulegradehr", "id, name, gradeseq, rulegrade.id, rulegrade.number, rulegrade.name", new QFilter[]{perfLevelFilter});
            if (perfLevelObjs != null && perfLevelObjs.length > 0) {
                for (int i =  0 ; i < perfLevelObjs.length ; i++) {
                    // Keys differ from field names: gradeseq is returned as seq, and the rule's
                    // fields as billId, billNumber and billName.
                    Map<String, Object> perfLevelItem = new HashMap<>(16);
                    DynamicObject perfLevelObj = perfLevelObjs[i];
                    Long id = perfLevelObj.getLong("id");
                    perfLevelItem.put("id", id);
                    String name = perfLevelObj.getString("name");
                    perfLevelItem.put("name", name);
                    int seq = perfLevelObj.getInt("gradeseq");
                    perfLevelItem.put("seq", seq);
                    Long ruleGradeId = perfLevelObj.getLong("rulegrade.id");
                    perfLevelItem.put("billId", ruleGradeId);
                    String ruleGradeNumber = perfLevelObj.getString("rulegrade.number");
                    perfLevelItem.put("billNumber", ruleGradeNumber);
                    String ruleGradeName = perfLevelObj.getString("rulegrade.name");
                    perfLevelItem.put("billName", ruleGradeName);
                    returnData.add(perfLevelItem);
                }
            }
        }
        // Runs whether or not anything was selected, after the base close handling.
        getView().returnDataToParent(returnData);
    }
}
