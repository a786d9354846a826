// Stand-in for the host platform: the design-time description of a multi-select base-data field.
package kd.bos.metadata.entity.businessfield;

/**
 * Only setters exist in this stub, so nothing set can be read back; the platform's field class
 * also has getters.
 */
public class MulBasedataField {
    private String id;
    private String key;
    private String baseEntityId;
    private String displayProp;
    private String editSearchProp;

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }
}
