// Stand-in for the platform's inline style of a form shown.
package kd.bos.form;

public class StyleCss {
}
