// Stand-in for the platform's buttons of a confirm.
package kd.bos.form;

public enum MessageBoxOptions {
    None, OK, OKCancel, YesNo, YesNoCancel
}
