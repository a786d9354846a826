// Stand-in for the host platform: a flexible (dimension) field.
package kd.bos.entity.property;

public class FlexProp extends BasedataProp {
}
