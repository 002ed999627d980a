// Stand-in for the platform's list column of a field.
package kd.bos.list;

import kd.bos.dataentity.entity.LocaleString;

public class ListColumn implements IListColumn {

    private final String listFieldKey;
    private LocaleString caption;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }

    @Override
    public LocaleString getCaption() {
        return caption;
    }

    @Override
    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
