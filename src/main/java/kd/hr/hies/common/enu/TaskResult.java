/*
 * Outcome of a terminated import/export task (hies_taskinfo field result): SUCCESS ("1") or
 * FAIL ("0"). The codes are chosen here.
 */
package kd.hr.hies.common.enu;

public enum TaskResult {
    SUCCESS("1"),
    FAIL("0");

    private final String code;

    TaskResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
