// Stand-in for the HR platform's builder of flex panels.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    private HRFlexPanelAp() {
    }

    public static class Builder {

        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
