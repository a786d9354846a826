// Stand-in for the host platform: a property holding one DynamicObject of another type, with an optional reference-id property.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;

public class DynamicComplexProperty extends DynamicProperty implements IComplexProperty {
    private DynamicObjectType complexType;
    private String refIdPropName;
    private DynamicProperty refIdProp;

    public DynamicComplexProperty() {
        setPropertyType(DynamicObject.class);
    }

    public DynamicComplexProperty(String name, DynamicObjectType complexType) {
        super(name, DynamicObject.class);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    public DynamicObjectType getDynamicComplexPropertyType() {
        return complexType;
    }

    public String getRefIdPropName() {
        return refIdPropName;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }

    public DynamicProperty getRefIdProp() {
        return refIdProp;
    }

    public void setRefIdProp(DynamicProperty refIdProp) {
        this.refIdProp = refIdProp;
        this.refIdPropName = refIdProp == null ? null : refIdProp.getName();
    }

    /** A DynamicObject is kept as it is; any other value is taken as the referenced object's key. */
    @Override
    public void setValueFast(Object dataEntity, Object value) {
        DynamicObjectType complexType = getComplexType();
        if (value != null && !(value instanceof DynamicObject) && complexType != null) {
            DynamicObject ref = new DynamicObject(complexType);
            if (complexType.getPrimaryKey() != null) {
                complexType.getPrimaryKey().setValue(ref, value);
            }
            value = ref;
        }
        super.setValueFast(dataEntity, value);
        if (refIdProp != null && dataEntity instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            refIdProp.setValueFast(dataEntity, obj == null ? refIdProp.getDefaultValue() : obj.getPkValue());
        }
    }
}
