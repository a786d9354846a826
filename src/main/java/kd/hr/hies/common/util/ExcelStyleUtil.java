/*
 * Date and time display masks for Excel cells. getDefaultMask gives the SimpleDateFormat pattern
 * used when a field has no mask of its own: "yyyy-MM-dd" for "date", "yyyy-MM-dd HH:mm:ss" for
 * "datetime" and "HH:mm:ss" for "time". getMask gives the mask set on a field's control, else that
 * default.
 */
package kd.hr.hies.common.util;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.FieldAp;

public class ExcelStyleUtil {

    private ExcelStyleUtil() {
    }

    /**
     * The default pattern for the kind "date", "datetime" or "time"; null for any other kind.
     */
    public static String getDefaultMask(String kind) {
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case "date":
                return "yyyy-MM-dd";
            case "datetime":
                return "yyyy-MM-dd HH:mm:ss";
            case "time":
                return "HH:mm:ss";
            default:
                return null;
        }
    }

    /**
     * The mask of the field's control (keyed by the field name), or the default mask of the
     * field's kind when the control has none.
     */
    public static String getMask(Map<String, ControlAp<?>> fieldApMap, IDataEntityProperty prop) {
        ControlAp<?> ap = fieldApMap == null ? null : fieldApMap.get(prop.getName());
        if (ap instanceof FieldAp && ((FieldAp) ap).getMask() != null && !((FieldAp) ap).getMask().isEmpty()) {
            return ((FieldAp) ap).getMask();
        }
        if (prop instanceof TimeProp) {
            return getDefaultMask("time");
        }
        // DateProp is a kind of DateTimeProp, so it is tested first.
        if (prop instanceof DateProp) {
            return getDefaultMask("date");
        }
        return prop instanceof DateTimeProp ? getDefaultMask("datetime") : null;
    }
}
