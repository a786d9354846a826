// Stand-in for the host platform: the control of an HR person field: a query edit over a person entity.
package kd.bos.ext.hr.metadata.edit;

public class EmployeeEdit extends QueryEdit {
    private String employeeEntityName;

    public String getEmployeeEntityName() {
        return employeeEntityName;
    }

    public void setEmployeeEntityName(String employeeEntityName) {
        this.employeeEntityName = employeeEntityName;
    }
}
