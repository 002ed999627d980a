// Stand-in for the platform's progress bar: while started, each timer tick (runner verb tick)
// asks its listeners for the percent to show.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;
    private int percent;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** One timer tick: nothing while stopped. */
    public void tick() {
        if (started) {
            ProgressEvent event = new ProgressEvent(this, percent);
            new ArrayList<>(listeners).forEach(listener -> listener.onProgress(event));
            percent = event.getProgress();
        }
    }

    @Override
    public String describe() {
        return " percent=" + percent + (started ? "" : " stopped");
    }
}
