// Stand-in for the platform's field editor: a control bound to a field.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.mvc.form.FormView;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        ((FormView) view).setMustInput(key, mustInput);
    }
}
