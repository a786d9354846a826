// Stand-in for the host platform: the combo that picks the entity of an item-class field.
package kd.bos.entity.property;

public class ItemClassTypeProp extends ComboProp {
    public ItemClassTypeProp() {
        setPropertyType(String.class);
    }
}
