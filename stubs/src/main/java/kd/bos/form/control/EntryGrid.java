// Stand-in for the platform's entry grid: the control of an entry, with its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks a row: it becomes current, then the listeners hear of it. */
    public void rowClick(int rowIndex) {
        view.getModel().setEntryCurrentRowIndex(key, rowIndex);
        RowClickEvent event = new RowClickEvent(this, rowIndex);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(event));
    }

    /** The user clicks the link of a cell: the row becomes current, then the listeners hear of it. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        view.getModel().setEntryCurrentRowIndex(key, rowIndex);
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, rowIndex);
        for (HyperLinkClickListener listener : new ArrayList<>(hyperLinkListeners)) {
            listener.hyperLinkClick(event);
        }
    }
}
