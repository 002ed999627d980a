// Stand-in for the HR platform's base of base-data edit plug-ins: keeps the form's status, in
// lower case (addnew, edit, view), under the page-cache key pageStatus.
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        keepPageStatus();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        keepPageStatus();
    }

    private void keepPageStatus() {
        getPageCache().put("pageStatus", getView().getStatus().toString().toLowerCase());
    }

    /** The value of a field of the form's data. */
    protected Object getModelVal(String key) {
        return getModel().getValue(key);
    }
}
