// Stand-in for the host platform: an HR admin-org field.
package kd.bos.ext.hr.entity.property;

import kd.bos.entity.property.BasedataProp;

public class AdminOrgFieldProp extends BasedataProp {
    private String adminClassify;

    public String getAdminClassify() {
        return adminClassify;
    }

    public void setAdminClassify(String adminClassify) {
        this.adminClassify = adminClassify;
    }
}
