// Stand-in for the host platform: a check-box group field.
package kd.bos.entity.property;

public class CheckboxGroupProp extends FieldProp {
    public CheckboxGroupProp() {
        setPropertyType(String.class);
    }
}
