// Stand-in for the host platform: a field that refers to several rows of a query entity.
package kd.bos.ext.hr.metadata.prop;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

public class MulQueryProp extends MulBasedataProp implements IQueryProp {
    private String displayProp;
    private String editSearchProp;
    private boolean groupControl;

    public MulQueryProp() {
    }

    public MulQueryProp(String name, DynamicObjectType itemType) {
        super(name, itemType);
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public void setGroupControl(boolean groupControl) {
        this.groupControl = groupControl;
    }
}
