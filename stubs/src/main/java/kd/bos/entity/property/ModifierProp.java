// Stand-in for the host platform: the last modifier of a record.
package kd.bos.entity.property;

public class ModifierProp extends BasedataProp {
}
