// Stand-in for the host platform: the attachment count of a form.
package kd.bos.entity.property;

public class AttachmentCountProp extends FieldProp {
    public AttachmentCountProp() {
        setPropertyType(Integer.class);
    }
}
