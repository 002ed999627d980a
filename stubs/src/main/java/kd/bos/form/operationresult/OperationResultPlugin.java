// Stand-in for the platform's plug-in of the operation-result form (bos_operationresult): shows
// the title and the messages (the first five) it is opened with.
package kd.bos.form.operationresult;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class OperationResultPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("title", getView().getFormShowParameter().getCustomParam("title"));
        getModel().setValue("hasmore", getView().getFormShowParameter().getCustomParam("hasMore"));
        List<String> messages = getView().getFormShowParameter().getCustomParam("errorMsg");
        for (String message : messages) {
            int row = getModel().createNewEntryRow("errorentry");
            getModel().setValue("errormsg", message, row);
        }
        getModel().setDataChanged(false);
    }
}
