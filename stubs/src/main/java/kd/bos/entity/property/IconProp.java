// Stand-in for the host platform: an icon field.
package kd.bos.entity.property;

public class IconProp extends FieldProp {
    public IconProp() {
        setPropertyType(String.class);
    }
}
