// Stand-in for the platform's event before a picker opens: the field, the picker list's
// parameters (its filters), the row; a plug-in may cancel it.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient DynamicProperty property;
    private final transient ListShowParameter formShowParameter;
    private final int row;
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, DynamicProperty property, ListShowParameter formShowParameter, int row) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.row = row;
    }

    public DynamicProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public int getRow() {
        return row;
    }

    public void addCustomQFilter(QFilter filter) {
        formShowParameter.getListFilterParameter().getQFilters().add(filter);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
