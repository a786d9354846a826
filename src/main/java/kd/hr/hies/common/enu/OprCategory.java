/*
 * Category of an import/export task (hies_taskinfo field oprcategory), taken from the request
 * parameter "OprCategory". The codes are chosen here: "list" for a task started from a list page
 * and "form" for one started from a form page.
 */
package kd.hr.hies.common.enu;

public enum OprCategory {
    LIST("list"),
    FORM("form");

    private final String code;

    OprCategory(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The category with this code, or null for a null or unknown code.
     */
    public static OprCategory tranEnum(String code) {
        for (OprCategory category : values()) {
            if (category.code.equals(code)) {
                return category;
            }
        }
        return null;
    }
}
