// Stand-in for the platform's selected row of a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    private Object queryEntityPrimaryKeyValue;
    private String name;

    /** The key of the row in the list's query entity: the list's "querypk" field of the row, else its primary key. */
    public Object getQueryEntityPrimayKeyValue() {
        return queryEntityPrimaryKeyValue == null ? primaryKeyValue : queryEntityPrimaryKeyValue;
    }

    public void setQueryEntityPrimaryKeyValue(Object queryEntityPrimaryKeyValue) {
        this.queryEntityPrimaryKeyValue = queryEntityPrimaryKeyValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
