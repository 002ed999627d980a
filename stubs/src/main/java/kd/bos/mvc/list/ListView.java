// Stand-in for the platform's list view: opens a list form of the metadata ("kind": "list", its
// "entity", "columns" and "opcolumn" items), lets the plug-ins set its filters, order and data
// provider, raises packageData on each cell and keeps the rows shown and the rows selected.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<String> shown = new ArrayList<>();
    private final List<Object> shownKeys = new ArrayList<>();

    public ListView(FormShowParameter parameter) {
        super(parameter);
    }

    protected void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** The platform list form the list is built on ("listform"), else the listed entity. */
    @Override
    public String getEntityId() {
        return meta.getString("listform") != null ? meta.getString("listform") : getBillFormId();
    }

    /** The listed entity: the list parameter's billFormId, else the list form's entity. */
    public String getBillFormId() {
        String billFormId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : null;
        return billFormId != null ? billFormId : Meta.entityOf(parameter.getFormId());
    }

    /** The list grid ("billlistap") holds the list's columns, as the plug-ins left them before the first rows. */
    @Override
    protected Control createControl(String key) {
        if (!"billlistap".equals(key)) {
            return super.createControl(key);
        }
        BillList grid = new BillList();
        grid.setKey(key);
        grid.setView(this);
        for (Object column : meta.getJSONArray("columns") == null ? new ArrayList<>() : meta.getJSONArray("columns")) {
            grid.getColumns().add(new ListColumn(column.toString()));
        }
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(this, grid.getColumns());
        fireList(p -> p.beforeCreateListColumns(args));
        return grid;
    }

    @Override
    protected void loadData(EventObject e) {
        super.loadData(e);
        refresh();
    }

    /** Filters beside the plug-ins' and the list parameter's: a tree list's node filter. */
    protected List<QFilter> extraFilters() {
        return new ArrayList<>();
    }

    @Override
    public ITreeListView getTreeListView() {
        return null;
    }

    /** The user clicks the link of a cell: billListHyperLinkClick, then, unless cancelled, the row opens in its bill form. */
    public void linkClick(String fieldName, Object pk) {
        BillList grid = getControl("billlistap");
        ListSelectedRow row = selectedRow(pk);
        grid.setCurrentSelectedRowInfo(row);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(grid, fieldName, 0, row));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            select(java.util.Collections.singletonList(pk));
            invokeOperation("modify");
        }
    }

    /** Reads the rows again (the selection is gone): filters, data provider, then packageData on each cell. */
    @Override
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent();
        filterEvent.getQFilters().addAll(presetFilters());
        fireList(p -> p.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.addAll(extraFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        if (parameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
            filters.add(((ListShowParameter) parameter).getListFilterParameter().getFilter());
        }
        provider.setQuery(getBillFormId(), filters, filterEvent.getOrderBy());
        DynamicObjectCollection rows = provider.getData(0, Integer.MAX_VALUE);
        shown.clear();
        shownKeys.clear();
        selectedRows.clear();
        BillList grid = getControl("billlistap");
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder("row " + row.getPkValue() + ":");
            for (IListColumn listColumn : grid.getColumns()) {
                String column = listColumn.getListFieldKey();
                if (!row.containsProperty(column.split("\\.")[0])) {
                    continue;
                }
                PackageDataEvent cell = new PackageDataEvent(listColumn, row, row.get(column));
                fireList(p -> p.packageData(cell));
                line.append(' ').append(column).append('=').append(Host.format(cell.getFormatValue()));
            }
            if (meta.getJSONArray("opcolumn") != null) {
                List<OperationColItem> items = new ArrayList<>();
                for (Object key : meta.getJSONArray("opcolumn")) {
                    items.add(new OperationColItem(key.toString()));
                }
                PackageDataEvent cell = new PackageDataEvent(new ListOperationColumnDesc(), row, items);
                fireList(p -> p.packageData(cell));
                List<String> visibleItems = new ArrayList<>();
                items.stream().filter(OperationColItem::isVisible).forEach(item -> visibleItems.add(item.getOperationKey()));
                line.append(" ops=").append(visibleItems);
            }
            shown.add(line.toString());
            shownKeys.add(row.getPkValue());
        }
    }

    /** new and modify open the bill form (the list's "billform", else its entity) after beforeShowBill. */
    @Override
    protected OperationResult execute(FormOperate operate, String entry) {
        if (!"new".equals(operate.getType()) && !"modify".equals(operate.getType())) {
            return super.execute(operate, entry);
        }
        BaseShowParameter bill = new BaseShowParameter();
        String billForm = meta.getString("billform");
        bill.setFormId(billForm == null ? getBillFormId() : billForm);
        if ("modify".equals(operate.getType()) && !selectedRows.isEmpty()) {
            bill.setPkId(selectedRows.get(0).getPrimaryKeyValue());
            bill.setStatus(OperationStatus.EDIT);
        }
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
        fireList(p -> p.beforeShowBill(event));
        showForm(bill);
        return new OperationResult();
    }

    /** The rows as the list shows them. */
    public List<String> getShownRows() {
        return shown;
    }

    public void select(List<Object> primaryKeys) {
        selectedRows.clear();
        for (Object pk : primaryKeys) {
            selectedRows.add(selectedRow(pk));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The list's preset filters ("filters": [[property, cp, value], ...]), which the plug-ins find in setFilter. */
    protected List<QFilter> presetFilters() {
        List<QFilter> filters = new ArrayList<>();
        for (Object spec : meta.getJSONArray("filters") == null ? new ArrayList<>() : meta.getJSONArray("filters")) {
            com.alibaba.fastjson.JSONArray filter = (com.alibaba.fastjson.JSONArray) spec;
            filters.add(new QFilter(filter.getString(0), filter.getString(1), filter.get(2)));
        }
        return filters;
    }

    /** A row of the list; its query-entity key is the row's field the metadata names "querypk", if any. */
    private ListSelectedRow selectedRow(Object pk) {
        ListSelectedRow row = new ListSelectedRow(pk);
        String queryPk = meta.getString("querypk");
        DynamicObject data = queryPk == null ? null : kd.bos.host.Store.query(getEntityId(), new QFilter("id", "=", pk)).stream().findFirst().orElse(null);
        if (data != null) {
            row.setQueryEntityPrimaryKeyValue(data.get(queryPk + "_id"));
        }
        return row;
    }

    /** The rows the list shows. */
    public ListSelectedRowCollection getShownRowCollection() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        shownKeys.forEach(pk -> rows.add(selectedRow(pk)));
        return rows;
    }

    /** On a lookup list, OK (btnok) gives the selected rows back to the form that opened it and closes the list. */
    @Override
    public void itemClick(String itemKey) {
        if ("btnok".equals(itemKey) && parameter instanceof ListShowParameter && ((ListShowParameter) parameter).isLookUp()) {
            returnDataToParent(getSelectedRows());
            close();
            return;
        }
        super.itemClick(itemKey);
    }
}
