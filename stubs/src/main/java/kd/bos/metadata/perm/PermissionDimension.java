// Stand-in for the host platform: the permission dimension of an entity: its dimension field and the apps it is published to.
package kd.bos.metadata.perm;

public class PermissionDimension {
    private final String dataDimensionField;
    private final String publishApps;

    public PermissionDimension(String dataDimensionField, String publishApps) {
        this.dataDimensionField = dataDimensionField;
        this.publishApps = publishApps;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public String getPublishApps() {
        return publishApps;
    }
}
