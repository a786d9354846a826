// Stand-in for the host platform: the main organisation field of an entity.
package kd.bos.entity.property;

public class MainOrgProp extends BasedataProp {
}
