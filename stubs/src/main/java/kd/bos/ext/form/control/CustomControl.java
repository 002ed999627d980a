// Stand-in for the platform's custom (front-end) control: keeps the data sent to it; the runner's
// show prints its "value".
package kd.bos.ext.form.control;

import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String describe() {
        Object value = data instanceof Map ? ((Map<?, ?>) data).get("value") : data;
        if (value instanceof Map) {
            value = new TreeMap<>((Map<?, ?>) value);
        }
        return value == null ? "" : " data=" + value;
    }
}
