// Stand-in for the platform's design-time flex panel: a panel added to a container at run time,
// given as the control map that Container.addControls takes.
package kd.bos.metadata.form.container;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlexPanelAp {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", "flexpanel");
        control.put("key", key);
        return control;
    }
}
