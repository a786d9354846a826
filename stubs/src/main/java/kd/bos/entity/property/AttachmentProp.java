// Stand-in for the host platform: an attachment field.
package kd.bos.entity.property;

public class AttachmentProp extends MulBasedataProp {
}
