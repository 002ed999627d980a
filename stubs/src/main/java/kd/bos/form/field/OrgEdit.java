// Stand-in for the platform's organization field editor: a reference editor with its caption.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class OrgEdit extends BasedataEdit {

    private LocaleString caption;

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    @Override
    public String describe() {
        return caption == null ? "" : " caption=" + caption;
    }
}
