/*
 * Names the query entities passed to the person-permission interface, in an hrpi_ group and an
 * hsbs_ group, each covering employee, assignment and employee-position queries.
 */
package kd.hr.hies.common.constant;

/**
 * 用于调用人员权限接口统一使用
 */
public interface HRPersonControlQueryType {

    /**
     * The value carries "new" ("hrpi_employeenewf7query"), which the constant name does not.
     */
    String HRPI_EMPLOYEEF7QUERY = "hrpi_employeenewf7query";
    String HRPI_ASSIGNMENTF7QUERY = "hrpi_assignmentf7query";
    String HRPI_EMPPOSF7QUERY = "hrpi_empposf7query";

    String HSBS_EMPLOYEEQUERY = "hsbs_employeequery";
    String HSBS_ASSIGNMENTQUERY = "hsbs_assignmentquery";
    String HSBS_EMPPOSF7QUERY = "hsbs_empposf7query";

}
