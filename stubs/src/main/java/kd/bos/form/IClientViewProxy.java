// Stand-in for the platform's proxy of the browser page: actions sent to the client (openUrl, ...),
// which the runner prints.
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String actionName, Object param);
}
