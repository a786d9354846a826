/*
 * Life state of an import/export task (hies_taskinfo field status): a new task is UNINITIATED
 * ("0"), a running one AFOOT ("1") and a finished or abandoned one TERMINATED ("2"). The codes
 * are chosen here.
 */
package kd.hr.hies.common.enu;

public enum TaskState {
    UNINITIATED("0"),
    AFOOT("1"),
    TERMINATED("2");

    private final String code;

    TaskState(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
