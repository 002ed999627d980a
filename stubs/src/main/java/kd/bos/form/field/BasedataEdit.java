// Stand-in for the platform's reference field editor and its picker (F7): before the picker
// opens the listeners may set its filters or cancel it; it lists the referenced entity's rows
// under the control's and the listeners' filters (the entity's "f7list" form, else bos_listf7);
// the rows picked become the field's value, then the after-pick listeners hear of them.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.Host;
import kd.bos.host.Meta;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> beforeListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterListeners = new ArrayList<>();
    private final List<QFilter> qFilters = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterListeners.add(listener);
    }

    public void setQFilter(QFilter filter) {
        qFilters.clear();
        qFilters.add(filter);
    }

    public void setQFilters(List<QFilter> filters) {
        qFilters.clear();
        qFilters.addAll(filters);
    }

    /** The user opens the picker. */
    public void click() {
        pick(null, -1);
    }

    /** Opens the picker on a row (-1: the header) and picks the given ids, if any. */
    public void pick(List<Object> ids, int row) {
        DynamicProperty property = view.getModel().getProperty(key);
        String entity = property.getBaseEntityId();
        ListShowParameter parameter = new ListShowParameter();
        String f7List = Meta.form(entity).getString("f7list");
        parameter.setFormId(f7List == null ? "bos_listf7" : f7List);
        parameter.setBillFormId(entity);
        parameter.setLookUp(true);
        parameter.setParentPageId(view.getPageId());
        parameter.getListFilterParameter().getQFilters().addAll(qFilters);
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(this, property, parameter, row);
        new ArrayList<>(beforeListeners).forEach(listener -> listener.beforeF7Select(before));
        if (before.isCancel()) {
            return;
        }
        Host.out("f7: " + entity);
        ListView list = (ListView) Host.open(parameter);
        list.getShownRows().forEach(Host::out);
        if (ids == null || ids.isEmpty()) {
            Host.closed(list.getPageId());
            return;
        }
        list.select(ids);
        ListSelectedRowCollection picked = list.getSelectedRows();
        Host.closed(list.getPageId());
        view.getModel().setValue(key, property.isCollection() ? ids.toArray() : ids.get(0), row);
        AfterF7SelectEvent after = new AfterF7SelectEvent(this, picked);
        new ArrayList<>(afterListeners).forEach(listener -> listener.afterF7Select(after));
    }
}
