// Stand-in for the host platform: an HR position field.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class PositionFieldProp extends BasedataProp {
    private String showBasedata;

    public String getShowBasedata() {
        return showBasedata;
    }

    public void setShowBasedata(String showBasedata) {
        this.showBasedata = showBasedata;
    }
}
