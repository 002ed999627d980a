// Stand-in for the platform's listener after rows were picked.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent event);
}
