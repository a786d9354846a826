// Stand-in for the host platform: the metadata of a radio-group field.
package kd.bos.metadata.entity.commonfield;

public class RadioGroupField {
}
