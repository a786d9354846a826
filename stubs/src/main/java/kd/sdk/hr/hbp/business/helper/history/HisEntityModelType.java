// Stand-in for the host platform: the history-model type of an entity.
package kd.sdk.hr.hbp.business.helper.history;

public class HisEntityModelType {
    private final String type;

    public HisEntityModelType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
