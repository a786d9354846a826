// Stand-in for the host platform: a runtime-defined entity type whose instances are DynamicObjects.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private String name;
    private String extendName;
    private String alias;
    private LocaleString displayName;
    private boolean dbIgnore;
    private DynamicObjectType parent;
    private ISimpleProperty primaryKey;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name references use; the type's own name unless set. */
    public String getExtendName() {
        return extendName == null ? name : extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    /** The table the type is stored in. */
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

    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public DynamicProperty getProperty(String propName) {
        return (DynamicProperty) properties.get(propName);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    public void registerSimpleProperty(ISimpleProperty property) {
        register(property);
        if (property instanceof DynamicSimpleProperty && ((DynamicSimpleProperty) property).isPrimaryKey()) {
            primaryKey = property;
        }
    }

    public void registerComplexProperty(IComplexProperty property) {
        register(property);
    }

    public void registerCollectionProperty(ICollectionProperty property) {
        register(property);
    }

    public void registerProperty(IDataEntityProperty property) {
        if (property instanceof ISimpleProperty) {
            registerSimpleProperty((ISimpleProperty) property);
        } else {
            register(property);
        }
    }

    private void register(IDataEntityProperty property) {
        DynamicProperty p = (DynamicProperty) property;
        p.setOrdinal(properties.size());
        p.setParent(this);
        properties.add(p);
    }

    @Override
    public String toString() {
        return name;
    }
}
