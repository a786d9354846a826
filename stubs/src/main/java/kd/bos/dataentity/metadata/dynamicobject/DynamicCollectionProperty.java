// Stand-in for the host platform: a property holding a DynamicObjectCollection of items of another type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;

public class DynamicCollectionProperty extends DynamicProperty implements ICollectionProperty {
    private DynamicObjectType itemType;

    public DynamicCollectionProperty() {
        setPropertyType(DynamicObjectCollection.class);
    }

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name, DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        Object value = super.getValueFast(dataEntity);
        if (value == null) {
            value = new DynamicObjectCollection(itemType, dataEntity);
            super.setValueFast(dataEntity, value);
        }
        return value;
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, dataEntity);
        if (value instanceof java.util.Collection) {
            for (Object row : (java.util.Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        super.setValueFast(dataEntity, rows);
    }
}
