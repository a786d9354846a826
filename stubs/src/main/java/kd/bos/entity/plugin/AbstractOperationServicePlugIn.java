// Stand-in for the host platform: base of the operation plug-ins named in an entity's "operations" metadata.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {
    private String operationKey;

    /** The key of the operation the plug-in runs in; set by the operation service. */
    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    /** Lets the plug-in add validators to the operation; adds none by default. */
    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
