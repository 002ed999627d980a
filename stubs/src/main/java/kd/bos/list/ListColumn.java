// Stand-in for the platform's list column of a field.
package kd.bos.list;

public class ListColumn {

    private final String listFieldKey;

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public String getListFieldKey() {
        return listFieldKey;
    }
}
