// Stand-in for the host platform: an administrative-division field.
package kd.bos.entity.property;

public class AdminDivisionProp extends FieldProp {
    public AdminDivisionProp() {
        setPropertyType(String.class);
    }
}
