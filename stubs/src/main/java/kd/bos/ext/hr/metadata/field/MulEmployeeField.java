// Stand-in for the host platform: the design-time description of a multi-select HR person field.
package kd.bos.ext.hr.metadata.field;

import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.MulBasedataField;

public class MulEmployeeField extends MulBasedataField {
    private String billFormId;
    private String employeeEntityName;
    private EntityMetadata entityMetadata;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setEmployeeEntityName(String employeeEntityName) {
        this.employeeEntityName = employeeEntityName;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }
}
