// Stand-in for the platform's batch of entry rows to create: the fields, then a row of values each.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    public void addField(String field) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(values);
    }

    public List<String> getFields() {
        return fields;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /** A field with its value in each row, in order (rows are added as needed). */
    public void addField(String field, Object... values) {
        addField(field);
        for (int i = 0; i < values.length; i++) {
            if (i == rows.size()) {
                rows.add(new Object[0]);
            }
            Object[] row = java.util.Arrays.copyOf(rows.get(i), fields.size());
            row[fields.size() - 1] = values[i];
            rows.set(i, row);
        }
    }
}
