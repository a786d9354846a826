// Stand-in for the host platform: a data entity whose properties come from its DynamicObjectType; one value slot per property.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase implements ISupportInitialize {
    private final DynamicObjectType dataEntityType;
    private Object[] values;
    private boolean[] assigned;
    private Object parent;
    private boolean initializing;

    public DynamicObject(DynamicObjectType dataEntityType) {
        this.dataEntityType = dataEntityType;
        int size = dataEntityType == null ? 0 : dataEntityType.getProperties().size();
        this.values = new Object[size];
        this.assigned = new boolean[size];
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public boolean isInitializing() {
        return initializing;
    }

    private void ensure(int ordinal) {
        if (ordinal >= values.length) {
            int size = Math.max(ordinal + 1, dataEntityType.getProperties().size());
            values = Arrays.copyOf(values, size);
            assigned = Arrays.copyOf(assigned, size);
        }
    }

    /** Raw slot access for the property classes. */
    /** Whether the property was set on this object (not left at its default). */
    public boolean isAssigned(IDataEntityProperty p) {
        return p.getOrdinal() < assigned.length && assigned[p.getOrdinal()];
    }

    public Object getSlot(DynamicProperty p) {
        ensure(p.getOrdinal());
        return assigned[p.getOrdinal()] ? values[p.getOrdinal()] : p.getDefaultValue();
    }

    public void setSlot(DynamicProperty p, Object value) {
        ensure(p.getOrdinal());
        values[p.getOrdinal()] = value;
        assigned[p.getOrdinal()] = true;
    }

    private DynamicProperty property(String name) {
        DynamicProperty p = dataEntityType.getProperty(name);
        if (p == null) {
            throw new IllegalArgumentException(
                    "property " + name + " does not exist in entity type " + dataEntityType.getName());
        }
        return p;
    }

    public boolean containsProperty(String name) {
        return dataEntityType.getProperty(name) != null;
    }

    /** By property name, or by a dotted path through referenced objects ("entity.number"). */
    public Object get(String name) {
        DynamicProperty p = dataEntityType.getProperty(name);
        if (p != null) {
            return p.getValueFast(this);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        return property(name).getValueFast(this);
    }

    public Object get(int index) {
        return ((DynamicProperty) dataEntityType.getProperties().get(index)).getValueFast(this);
    }

    public Object get(IDataEntityProperty property) {
        return property.getValueFast(this);
    }

    public void set(String name, Object value) {
        property(name).setValueFast(this, value);
    }

    public void set(int index, Object value) {
        dataEntityType.getProperties().get(index).setValueFast(this, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        property.setValueFast(this, value);
    }

    public Object getPkValue() {
        return dataEntityType.getPrimaryKey() == null ? null : dataEntityType.getPrimaryKey().getValue(this);
    }

    public String getString(String name) {
        return toStr(get(name));
    }

    public String getString(int index) {
        return toStr(get(index));
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public long getLong(int index) {
        return toLong(get(index));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        Object v = get(name);
        return v instanceof Number ? new Date(((Number) v).longValue()) : (Date) v;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        return (ILocaleString) get(name);
    }

    private static String toStr(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(dataEntityType.getName()).append('{');
        for (IDataEntityProperty p : dataEntityType.getProperties()) {
            Object v = getSlot((DynamicProperty) p);
            if (v != null && !(v instanceof java.util.Collection && ((java.util.Collection<?>) v).isEmpty())) {
                sb.append(p.getName()).append('=').append(v instanceof DynamicObject ? toStr(v) : v).append(", ");
            }
        }
        if (sb.charAt(sb.length() - 1) == ' ') {
            sb.setLength(sb.length() - 2);
        }
        return sb.append('}').toString();
    }
}
