// Stand-in for the host platform: a property of a DynamicObjectType; its value sits in the object's slot at the ordinal.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicProperty implements IDataEntityProperty {
    private String name;
    private String alias;
    private LocaleString displayName;
    private int ordinal;
    private IDataEntityType parent;
    private Class<?> propertyType = Object.class;
    private boolean dbIgnore;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, Class<?> propertyType) {
        this.name = name;
        this.propertyType = propertyType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The column the value is stored in. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    /** The value of a slot never set. */
    public Object getDefaultValue() {
        return null;
    }

    public Object getValue(Object dataEntity) {
        return getValueFast(dataEntity);
    }

    public void setValue(Object dataEntity, Object value) {
        setValueFast(dataEntity, value);
    }

    public Object getValueFast(Object dataEntity) {
        return ((DynamicObject) dataEntity).getSlot(this);
    }

    public void setValueFast(Object dataEntity, Object value) {
        ((DynamicObject) dataEntity).setSlot(this, value);
    }

    @Override
    public String toString() {
        return name;
    }
}
