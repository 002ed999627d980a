// Stand-in for the platform's open style of a form: how it is shown.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.Modal;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    private StyleCss inlineStyleCss;

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
