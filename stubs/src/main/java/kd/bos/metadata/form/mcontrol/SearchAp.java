// Stand-in for the platform's design-time search box: the metadata of the control it makes (its
// placeholder text under "emptytext").
package kd.bos.metadata.form.mcontrol;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class SearchAp {

    private String key;
    private LocaleString searchEmptyText;

    public void setKey(String key) {
        this.key = key;
    }

    public void setSearchEmptyText(LocaleString searchEmptyText) {
        this.searchEmptyText = searchEmptyText;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("emptytext", searchEmptyText);
        return control;
    }
}
