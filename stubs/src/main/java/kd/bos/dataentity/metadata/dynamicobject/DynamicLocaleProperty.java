// Stand-in for the host platform: a property holding a text per language (an OrmLocaleValue).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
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
        return localeSlot(this, dataEntity);
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        setLocaleSlot(this, dataEntity, value);
    }

    /** The locale value in the property's slot, created empty when there is none. */
    public static Object localeSlot(DynamicProperty p, Object dataEntity) {
        DynamicObject obj = (DynamicObject) dataEntity;
        Object value = obj.getSlot(p);
        if (value == null) {
            value = new OrmLocaleValue();
            obj.setSlot(p, value);
        }
        return value;
    }

    /** Keeps a locale value or a map of texts as the slot's value; any other value becomes the request language's text in a new value. */
    public static void setLocaleSlot(DynamicProperty p, Object dataEntity, Object value) {
        DynamicObject obj = (DynamicObject) dataEntity;
        if (value instanceof OrmLocaleValue || value == null) {
            obj.setSlot(p, value);
        } else if (value instanceof java.util.Map) {
            OrmLocaleValue v = new OrmLocaleValue();
            ((java.util.Map<?, ?>) value).forEach((k, t) -> v.put(String.valueOf(k), t == null ? null : t.toString()));
            obj.setSlot(p, v);
        } else {
            OrmLocaleValue v = new OrmLocaleValue();
            v.putAll((LocaleString) localeSlot(p, dataEntity));
            v.setLocaleValue(value.toString());
            obj.setSlot(p, v);
        }
    }

    public void setGlangValue(Object dataEntity, Object value) {
        LocaleString v = (LocaleString) getValueFast(dataEntity);
        v.setLocaleValue(value == null ? null : value.toString());
    }
}
