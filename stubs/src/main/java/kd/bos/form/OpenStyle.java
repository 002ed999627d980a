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

    private String targetKey;

    /** The container a form shown InContainer is shown in. */
    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    private StyleCss inlineStyleCss;

    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }
}
