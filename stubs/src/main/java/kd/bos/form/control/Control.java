// Stand-in for the platform's control: a field editor, entry grid, panel, button or label of an
// open form, found by key. Its visible/enabled state is kept on the view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    protected String key;
    protected IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control: its click listeners hear of it. */
    public void click() {
        EventObject event = new EventObject(this);
        new ArrayList<>(clickListeners).forEach(listener -> listener.click(event));
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void setVisible(Boolean visible) {
        view.setVisible(visible, key);
    }

    public void setEnable(Boolean enable) {
        view.setEnable(enable, key);
    }

    /** What the runner's show adds about this control beyond its visible and enabled state. */
    public String describe() {
        return "";
    }
}
