// Stand-in for the platform's form data model: holds the form's data object, takes values by
// field key (header fields, or fields of an entry row: the given row, else the entry's current
// row), tells the form of each change (propertyChanged) unless between beginInit and endInit,
// and keeps the dirty flag and each entry's current row. A cleared field's change carries null.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public abstract class AbstractFormDataModel implements IDataModel {

    private final DynamicObjectType type;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean dataChanged;
    private int initLevel;
    private Consumer<PropertyChangedArgs> changeListener = args -> { };

    protected AbstractFormDataModel(DynamicObjectType type) {
        this.type = type;
        this.data = new DynamicObject(type);
    }

    public void setChangeListener(Consumer<PropertyChangedArgs> changeListener) {
        this.changeListener = changeListener;
    }

    /** Starts the form on a new data object. */
    public void createNewData() {
        setData(new DynamicObject(type));
    }

    /** Starts the form on a loaded data object. */
    public void setData(DynamicObject data) {
        this.data = data;
        currentRows.clear();
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicProperty getProperty(String key) {
        return type.findProperty(key);
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicProperty p = property(key);
        DynamicObject owner = owner(p, rowIndex);
        return owner == null ? null : owner.get(p);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicProperty p = property(key);
        DynamicObject owner = owner(p, rowIndex);
        if (owner == null) {
            throw new IllegalStateException("no row of " + p.getParent().getName() + " to set " + key);
        }
        Object oldValue = snapshot(owner.get(p));
        owner.set(p, value);
        Object newValue = owner.get(p);
        if (initLevel > 0 || same(oldValue, newValue)) {
            return;
        }
        dataChanged = true;
        int row = p.getParent() == type ? 0 : entryRows(p.getParent().getName()).indexOf(owner);
        changeListener.accept(new PropertyChangedArgs(p, new ChangeData[] {new ChangeData(owner, row, oldValue, value == null ? null : newValue)}));
    }

    private static Object snapshot(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection old = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(old.getDynamicObjectType(), old.getParent());
            copy.addAll(old);
            return copy;
        }
        return value;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            return Objects.equals(raw(a), raw(b));
        }
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            return a != null && b != null && Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b) || (a == null && "".equals(b)) || ("".equals(a) && b == null);
    }

    private static Object raw(Object rows) {
        return rows == null ? null : new java.util.ArrayList<>(((DynamicObjectCollection) rows).stream().map(DynamicObject::toRaw).collect(java.util.stream.Collectors.toList()));
    }

    private DynamicProperty property(String key) {
        DynamicProperty p = type.findProperty(key);
        if (p == null) {
            throw new IllegalArgumentException("no field " + key + " on " + type.getName());
        }
        return p;
    }

    /** The object holding the field: the data, or the given (else current) row of its entry. */
    private DynamicObject owner(DynamicProperty p, int rowIndex) {
        if (p.getParent() == type) {
            return data;
        }
        String entry = p.getParent().getName();
        DynamicObjectCollection rows = entryRows(entry);
        int row = rowIndex >= 0 ? rowIndex : getEntryCurrentRowIndex(entry);
        return rows == null || row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    /** The rows of an entry; a sub-entry's rows are those of its parent entry's current row. */
    private DynamicObjectCollection entryRows(String entryKey) {
        DynamicProperty entry = property(entryKey);
        DynamicObject owner = owner(entry, -1);
        return owner == null ? null : owner.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        DynamicObjectCollection rows = entryRows(entryKey);
        return rows == null ? new DynamicObjectCollection(property(entryKey).getItemType(), null) : rows;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        int size = getEntryEntity(entryKey).size();
        int row = currentRows.getOrDefault(entryKey, 0);
        return row < size ? row : size - 1;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        return getEntryEntity(entryKey).get(rowIndex);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    /** Appends a new row, which becomes the current one; returns its index. */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = entryRows(entryKey);
        rows.addNew();
        renumber(rows);
        currentRows.put(entryKey, rows.size() - 1);
        dataChanged = true;
        addRowListener.accept(new kd.bos.entity.datamodel.events.AfterAddRowEventArgs(property(entryKey)));
        return rows.size() - 1;
    }

    /** Appends a row per row of the setter, with its values set without change events. */
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] created = new int[setter.getRows().size()];
        beginInit();
        for (int i = 0; i < created.length; i++) {
            created[i] = createNewEntryRow(entryKey);
            for (int f = 0; f < setter.getFields().size(); f++) {
                setValue(setter.getFields().get(f), setter.getRows().get(i)[f], created[i]);
            }
        }
        endInit();
        return created;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] created = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            created[i] = createNewEntryRow(entryKey);
        }
        return created;
    }

    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = entryRows(entryKey);
        int[] sorted = rowIndexes.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        renumber(rows);
        dataChanged = true;
        if (sorted.length > 0) {
            deleteRowListener.accept(new kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs(property(entryKey)));
        }
    }

    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = entryRows(entryKey);
        if (rows != null) {
            rows.clear();
        }
    }

    /** Moves a row one place up (step -1) or down (step 1). */
    public void moveEntryRow(String entryKey, int rowIndex, int step) {
        DynamicObjectCollection rows = entryRows(entryKey);
        int target = rowIndex + step;
        if (target >= 0 && target < rows.size()) {
            rows.add(target, rows.remove(rowIndex));
            renumber(rows);
            currentRows.put(entryKey, target);
            dataChanged = true;
        }
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    public void updateCache() {
    }

    private Consumer<kd.bos.entity.datamodel.events.AfterAddRowEventArgs> addRowListener = args -> { };
    private Consumer<kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs> deleteRowListener = args -> { };

    /** Who hears of rows added to and deleted from the entries (afterAddRow, afterDeleteRow). */
    public void setRowListeners(Consumer<kd.bos.entity.datamodel.events.AfterAddRowEventArgs> addRowListener,
            Consumer<kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs> deleteRowListener) {
        this.addRowListener = addRowListener;
        this.deleteRowListener = deleteRowListener;
    }
}
