// Stand-in for the host platform: a form's data model over one object of its entity; a value set to a field converts to the field's type.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    private final MainEntityType type;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;
    private final List<Consumer<ChangeEvent>> changeListeners = new ArrayList<>();
    private final List<BiConsumer<String, Integer>> rowAddedListeners = new ArrayList<>();

    /** A change of one field on one row (-1 for the header), told to listeners outside beginInit/endInit when the value differs. */
    public static final class ChangeEvent {
        public final IDataEntityProperty property;
        public final int row;
        public final Object oldValue;
        public final Object newValue;

        ChangeEvent(IDataEntityProperty property, int row, Object oldValue, Object newValue) {
            this.property = property;
            this.row = row;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    public DataModel(MainEntityType type) {
        this.type = type;
        this.dataEntity = new DynamicObject(type);
    }

    public void addChangeListener(Consumer<ChangeEvent> listener) {
        changeListeners.add(listener);
    }

    /** Told (entry key, row index) after each new entry row. */
    public void addRowAddedListener(BiConsumer<String, Integer> listener) {
        rowAddedListeners.add(listener);
    }

    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The entity type (header or entry) that holds a field. */
    public EntityType entityOf(String key) {
        for (EntityType e : type.getAllEntities().values()) {
            if (e.getProperty(key) != null && !(e.getProperty(key) instanceof EntryProp)) {
                return e;
            }
        }
        throw new IllegalArgumentException("no field " + key + " in " + type.getName());
    }

    /** The object that holds a field: the header, or the entry row (the current one when row is -1). */
    private DynamicObject holder(String key, int row) {
        EntityType e = entityOf(key);
        if (!(e instanceof EntryType)) {
            return dataEntity;
        }
        int r = row < 0 ? getEntryCurrentRowIndex(e.getName()) : row;
        return getEntryRowEntity(e.getName(), r);
    }

    public Object getValue(String key) {
        return getValue(key, -1);
    }

    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        if (holder == null) {
            return;
        }
        IDataEntityProperty p = holder.getDataEntityType().getProperty(key);
        Object old = holder.get(key);
        if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject)) {
            String base = ((BasedataProp) p).getBaseEntityId();
            Object pk = DataStore.convert((IDataEntityProperty) DataStore.type(base).getPrimaryKey(), value);
            DynamicObject ref = BusinessDataServiceHelper.loadSingle(pk, base);
            value = ref == null ? value : ref;
        }
        holder.set(key, DataStore.convert(p, value));
        if (!initializing && !Objects.equals(old, holder.get(key))) {
            int r = entityOf(key) instanceof EntryType ? (row < 0 ? getEntryCurrentRowIndex(entityOf(key).getName()) : row) : -1;
            ChangeEvent event = new ChangeEvent(p, r, old, holder.get(key));
            changeListeners.forEach(l -> l.accept(event));
        }
    }

    /** The rows of an entry; a sub-entry's rows are those of the parent entry's current row. */
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntityType entry = type.getAllEntities().get(entryKey);
        if (entry == null) {
            throw new IllegalArgumentException("no entry " + entryKey + " in " + type.getName());
        }
        DynamicObjectType parent = entry.getParent();
        if (parent == null || parent == type) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(parent.getName(), getEntryCurrentRowIndex(parent.getName()));
        return parentRow == null ? new DynamicObjectCollection() : parentRow.getDynamicObjectCollection(entryKey);
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        row.set("id", DataStore.genId());
        rows.add(row);
        rowAddedListeners.forEach(l -> l.accept(entryKey, rows.size() - 1));
        return rows.size() - 1;
    }

    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    /**
     * Always true in this stub; the platform's model reports whether its data has actually been
     * loaded.
     */
    public boolean isDataLoaded() {
        return true;
    }
}
