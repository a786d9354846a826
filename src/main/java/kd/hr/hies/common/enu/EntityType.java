/*
 * Main entity type of an import/export template, as stored in the template's and the task's
 * entitytype field: SE (single entity), MESS (multi-entity, single sheet) and MEMS (multi-entity,
 * multi-sheet); see TemplateConfConst.ENTITYTYPE_*.
 */
package kd.hr.hies.common.enu;

public enum EntityType {
    SE("SE"),
    MESS("MESS"),
    MEMS("MEMS");

    private final String code;

    EntityType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The type with this code, or null for a null or unknown code.
     */
    public static EntityType tranEnum(String code) {
        for (EntityType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
