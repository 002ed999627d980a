// Stand-in for the platform's container (panel) control: the panels added to it at run time and
// the forms shown in them (ShowType.InContainer, target key a panel's key).
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.host.Host;

public class Container extends Control {

    private String backgroundImg;

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    @Override
    public String describe() {
        List<String> pages = new ArrayList<>();
        for (IFormView shown : Host.views()) {
            if (view.getPageId().equals(shown.getFormShowParameter().getParentPageId())
                    && panels.contains(shown.getFormShowParameter().getOpenStyle().getTargetKey())) {
                pages.add(shown.getPageId());
            }
        }
        return (backgroundImg == null ? "" : " background=" + backgroundImg) + (panels.isEmpty() ? "" : " pages=" + pages);
    }

    private final List<String> panels = new ArrayList<>();

    /** Adds panels (control maps with their "key") to the container. */
    public void addControls(List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            panels.add(String.valueOf(control.get("key")));
        }
    }
}
