// Stand-in for the platform's drop-down editor: the options a plug-in sets on it.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

public class ComboEdit extends FieldEdit {

    private List<ComboItem> comboItems;

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = new ArrayList<>(comboItems);
    }

    @Override
    public String describe() {
        if (comboItems == null) {
            return "";
        }
        List<String> items = new ArrayList<>();
        for (ComboItem item : comboItems) {
            if (item.isItemVisible()) {
                items.add(item.getValue() + " " + item.getCaption());
            }
        }
        return " options=" + items;
    }
}
