// Stand-in for the platform's multi-select drop-down editor: a drop-down editor whose value is
// the ticked options as ",a,b,".
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
