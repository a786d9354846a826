/*
 * Operation type of an import/export task (hies_taskinfo field oprtype). The codes are chosen here
 * to match the template types: IMPT for import and EXPT for export.
 */
package kd.hr.hies.common.enu;

public enum OprType {
    IMPORT("IMPT"),
    EXPORT("EXPT");

    private final String code;

    OprType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The type with this code, or null for a null or unknown code.
     */
    public static OprType tranEnum(String code) {
        for (OprType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
