// Stand-in for the host platform: a time field (seconds of the day).
package kd.bos.entity.property;

public class TimeProp extends FieldProp {
    public TimeProp() {
        setPropertyType(Integer.class);
    }
}
