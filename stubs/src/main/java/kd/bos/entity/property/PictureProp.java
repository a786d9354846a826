// Stand-in for the host platform: a picture field.
package kd.bos.entity.property;

public class PictureProp extends FieldProp {
    public PictureProp() {
        setPropertyType(String.class);
    }
}
