// Stand-in for the host platform: a base-data field whose entity is chosen by another (type) field.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
    private String typePropName;

    public String getTypePropName() {
        return typePropName;
    }

    public void setTypePropName(String typePropName) {
        this.typePropName = typePropName;
    }

    /** The entity chosen by default: the first item of the type field. */
    @Override
    public String getBaseEntityId() {
        if (super.getBaseEntityId() == null && getParent() != null && typePropName != null) {
            Object typeProp = getParent().getProperties().get(typePropName);
            if (typeProp instanceof ComboProp && !((ComboProp) typeProp).getComboItems().isEmpty()) {
                setBaseEntityId(((ComboProp) typeProp).getComboItems().get(0).getValue());
            }
        }
        return super.getBaseEntityId();
    }
}
