// Stand-in for the host platform: the design metadata of an entity, read from its metadata file ("permission": {"dimensionField", "publishApps"}).
package kd.bos.metadata.entity;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.MetadataFiles;
import kd.bos.metadata.perm.PermissionDimension;

public class EntityMetadata {
    private final EntityItem rootEntity;

    public EntityMetadata(String number) {
        JSONObject perm = MetadataFiles.get(number).getJSONObject("permission");
        PermissionDimension dim = perm == null ? null
                : new PermissionDimension(perm.getString("dimensionField"), perm.getString("publishApps"));
        this.rootEntity = new EntityItem(number, dim);
    }

    public EntityItem getRootEntity() {
        return rootEntity;
    }
}
