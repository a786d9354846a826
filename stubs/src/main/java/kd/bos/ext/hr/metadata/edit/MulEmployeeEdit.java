// Stand-in for the host platform: the control of a multi-select HR person field.
package kd.bos.ext.hr.metadata.edit;

public class MulEmployeeEdit extends EmployeeEdit {
}
