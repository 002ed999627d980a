// Stand-in for the platform's entry grid: the control of an entry, with its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

public class EntryGrid extends Control {

    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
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
