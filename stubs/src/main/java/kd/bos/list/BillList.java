// Stand-in for the platform's list grid control ("billlistap"): its columns and the row clicked last.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final List<IListColumn> columns = new ArrayList<>();
    private ListSelectedRow currentRow;

    public List<IListColumn> getColumns() {
        return columns;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentRow;
    }

    public void setCurrentSelectedRowInfo(ListSelectedRow currentRow) {
        this.currentRow = currentRow;
    }

    @Override
    public String describe() {
        List<String> shown = new ArrayList<>();
        for (IListColumn column : columns) {
            shown.add(column.getListFieldKey() + (column.getCaption() == null ? "" : " " + column.getCaption()));
        }
        return " columns=" + shown;
    }

    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return ((IListView) view).getSelectedRows();
    }

    /** The rows the list shows. */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getCurrentListAllRowCollection() {
        return ((kd.bos.mvc.list.ListView) view).getShownRowCollection();
    }
}
