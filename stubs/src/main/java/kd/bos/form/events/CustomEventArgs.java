// Stand-in for the platform's custom event, raised by a front-end control: its key.
package kd.bos.form.events;

import java.util.EventObject;

public class CustomEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String key;

    public CustomEventArgs(Object source, String key) {
        super(source);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
