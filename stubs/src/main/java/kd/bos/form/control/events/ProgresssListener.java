// Stand-in for the platform's listener of a progress bar's timer.
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent e);
}
