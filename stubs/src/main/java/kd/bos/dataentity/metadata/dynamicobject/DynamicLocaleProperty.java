// Stand-in for the host platform: a property holding a text per language (an OrmLocaleValue).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ILocaleProperty;

public class DynamicLocaleProperty extends DynamicSimpleProperty implements ILocaleProperty {
    public DynamicLocaleProperty() {
        setPropertyType(OrmLocaleValue.class);
    }

    public DynamicLocaleProperty(String name) {
        super(name, OrmLocaleValue.class, null);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        Object value = super.getValueFast(dataEntity);
        if (value == null) {
            value = new OrmLocaleValue();
            super.setValueFast(dataEntity, value);
        }
        return value;
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        if (value instanceof OrmLocaleValue || value == null) {
            super.setValueFast(dataEntity, value);
        } else if (value instanceof java.util.Map) {
            OrmLocaleValue v = new OrmLocaleValue();
            ((java.util.Map<?, ?>) value).forEach((k, t) -> v.put(String.valueOf(k), t == null ? null : t.toString()));
            super.setValueFast(dataEntity, v);
        } else {
            setGlangValue(dataEntity, value);
        }
    }

    public void setGlangValue(Object dataEntity, Object value) {
        LocaleString v = (LocaleString) getValueFast(dataEntity);
        v.setLocaleValue(value == null ? null : value.toString());
    }
}
