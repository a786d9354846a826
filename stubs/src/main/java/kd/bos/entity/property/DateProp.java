// Stand-in for the host platform: a date field.
package kd.bos.entity.property;

public class DateProp extends FieldProp {
    public DateProp() {
        setPropertyType(java.util.Date.class);
    }
}
