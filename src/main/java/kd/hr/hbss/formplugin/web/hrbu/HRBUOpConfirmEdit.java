package kd.hr.hbss.formplugin.web.hrbu;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 操作确认 (hbss_opconfirm): shows the title and content it is opened with; OK (btnok) marks the
 * opener's custom params with "confirm" and closes, cancel (btncancel) just closes. The mark of an
 * earlier dialog is taken away when it opens, so that it counts only for the dialog that gave it.
 */
public class HRBUOpConfirmEdit extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btnok", "btncancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The stale mark is cleared first, so the opener finds "confirm" only after OK in this
        // dialog.
        getView().getParentView().getFormShowParameter().getCustomParams().remove("confirm");
        getModel().setValue("title", getView().getFormShowParameter().getCustomParam("title"));
        getModel().setValue("content", getView().getFormShowParameter().getCustomParam("content"));
        // Values filled from the parameters are not treated as edits, so closing does not prompt
        // to save.
        getModel().setDataChanged(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if ("btnok".equals(((Control) evt.getSource()).getKey())) {
            // Cancel never sets the mark, so the opener sees it as absent.
            getView().getParentView().getFormShowParameter().setCustomParam("confirm", Boolean.TRUE);
        }
        getView().close();
    }
}
