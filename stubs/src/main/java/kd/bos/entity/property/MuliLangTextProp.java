// Stand-in for the host platform: a text field with one text per language (an OrmLocaleValue).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;

public class MuliLangTextProp extends FieldProp implements ILocaleProperty {
    public MuliLangTextProp() {
        setPropertyType(OrmLocaleValue.class);
    }

    @Override
    public Object getValueFast(Object dataEntity) {
        return DynamicLocaleProperty.localeSlot(this, dataEntity);
    }

    @Override
    public void setValueFast(Object dataEntity, Object value) {
        DynamicLocaleProperty.setLocaleSlot(this, dataEntity, value);
    }

    public void setGlangValue(Object dataEntity, Object value) {
        ((LocaleString) getValueFast(dataEntity)).setLocaleValue(value == null ? null : value.toString());
    }
}
