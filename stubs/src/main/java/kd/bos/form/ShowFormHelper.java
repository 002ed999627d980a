// Stand-in for the platform's helper that builds the parameters of forms to show: a lookup list of
// an entity (its "f7list" form, else bos_listf7).
package kd.bos.form;

import kd.bos.host.Meta;
import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect, int f7Style, boolean isShowApproved) {
        ListShowParameter parameter = new ListShowParameter();
        String f7List = Meta.form(formId).getString("f7list");
        parameter.setFormId(f7List == null ? "bos_listf7" : f7List);
        parameter.setBillFormId(formId);
        parameter.setLookUp(true);
        return parameter;
    }
}
