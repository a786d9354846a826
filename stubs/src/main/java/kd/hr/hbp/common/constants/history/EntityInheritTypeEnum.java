// Stand-in for the host platform: the history-model kinds an entity may inherit.
package kd.hr.hbp.common.constants.history;

public enum EntityInheritTypeEnum {
    NO_INTERRUPTION_NO_OVERLAP("1"), INTERRUPTION_NO_OVERLAP("2"), INTERRUPTION_OVERLAP("3");

    private final String type;

    EntityInheritTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
