// Stand-in for the host platform: a material field.
package kd.bos.entity.property;

public class MaterielProp extends BasedataProp {
}
