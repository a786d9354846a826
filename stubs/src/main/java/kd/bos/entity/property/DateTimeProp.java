// Stand-in for the host platform: a date-time field, with text conversion in the pattern yyyy-MM-dd HH:mm:ss.
package kd.bos.entity.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class DateTimeProp extends FieldProp {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public DateTimeProp() {
        setPropertyType(Date.class);
    }

    /** Parses the text as a date-time; the data entity gives the time zone, which is the JVM's here. */
    public Date parse(DynamicObject dataEntity, String text) {
        try {
            return new SimpleDateFormat(PATTERN).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public String format(DynamicObject dataEntity, Date date) {
        return date == null ? null : new SimpleDateFormat(PATTERN).format(date);
    }
}
