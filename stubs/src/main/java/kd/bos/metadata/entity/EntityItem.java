// Stand-in for the host platform: the root entity of an entity's metadata.
package kd.bos.metadata.entity;

import kd.bos.metadata.perm.PermissionDimension;

public class EntityItem {
    private final String key;
    private final PermissionDimension permissionDimension;

    public EntityItem(String key, PermissionDimension permissionDimension) {
        this.key = key;
        this.permissionDimension = permissionDimension;
    }

    public String getKey() {
        return key;
    }

    public PermissionDimension getPermissionDimension() {
        return permissionDimension;
    }
}
