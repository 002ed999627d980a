// Stand-in for the platform's search box: the user enters a text (runner verb search), its
// listeners hear of it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void search(String text) {
        SearchEnterEvent event = new SearchEnterEvent(this, text);
        new ArrayList<>(listeners).forEach(listener -> listener.search(event));
    }
}
