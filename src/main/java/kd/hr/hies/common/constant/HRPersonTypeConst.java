/*
 * Shared entity numbers of three hrpi records, used as plain strings wherever code names these
 * entities.
 */
package kd.hr.hies.common.constant;

public interface HRPersonTypeConst {
    public final static String HRPI_EMPORGRELALL = "hrpi_emporgrelall";

    public final static String HRPI_EMPLOYEE = "hrpi_employee";

    public final static String HRPI_ASSIGNMENT = "hrpi_assignment";
}
