// Stand-in for the host platform: the print count of a bill.
package kd.bos.entity.property;

public class PrintCountProp extends FieldProp {
    public PrintCountProp() {
        setPropertyType(Integer.class);
    }
}
