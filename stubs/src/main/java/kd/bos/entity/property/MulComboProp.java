// Stand-in for the host platform: a multi-select combo field (values joined by commas).
package kd.bos.entity.property;

public class MulComboProp extends ComboProp {
    public MulComboProp() {
        setPropertyType(String.class);
    }
}
