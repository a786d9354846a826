// Stand-in for the host platform: an HR position field.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.MulBasedataProp;

public class MulPositionFieldProp extends MulBasedataProp {
    private String showBasedata;

    public String getShowBasedata() {
        return showBasedata;
    }

    public void setShowBasedata(String showBasedata) {
        this.showBasedata = showBasedata;
    }
}
