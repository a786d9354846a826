// Stand-in for the host platform: the org view scheme of an entity's permissions (metadata "permission": {"orgViewScheme"}, default "01").
package kd.bos.permission.cache.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.MetadataFiles;

public class PermCommonUtil {
    public static String getPermOrgViewScheme(String entityNumber) {
        JSONObject json = MetadataFiles.find(entityNumber);
        JSONObject perm = json == null ? null : json.getJSONObject("permission");
        String scheme = perm == null ? null : perm.getString("orgViewScheme");
        return scheme == null ? "01" : scheme;
    }
}
