// Stand-in for the host platform: a text field with one text per language (an OrmLocaleValue).
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ILocaleProperty;

public class MuliLangTextProp extends FieldProp implements ILocaleProperty {
    public MuliLangTextProp() {
        setPropertyType(OrmLocaleValue.class);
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
        if (value == null || value instanceof OrmLocaleValue) {
            super.setValueFast(dataEntity, value);
        } else if (value instanceof Map) {
            OrmLocaleValue v = new OrmLocaleValue();
            ((Map<?, ?>) value).forEach((k, t) -> v.put(String.valueOf(k), t == null ? null : t.toString()));
            super.setValueFast(dataEntity, v);
        } else {
            setGlangValue(dataEntity, value);
        }
    }

    public void setGlangValue(Object dataEntity, Object value) {
        ((LocaleString) getValueFast(dataEntity)).setLocaleValue(value == null ? null : value.toString());
    }
}
