// Stand-in for the host platform: base data shared by use organization: an entity is under control when its metadata names the org field ("useOrg").
package kd.bos.servicehelper.basedata;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.MetadataFiles;

public class BaseDataServiceHelper {
    public static boolean checkBaseDataCtrl(String entityNumber) {
        return getUseOrgProp(entityNumber) != null;
    }

    /** The field holding the organization a base-data row is used by, or null. */
    public static String getUseOrgProp(String entityNumber) {
        JSONObject json = MetadataFiles.find(entityNumber);
        return json == null ? null : json.getString("useOrg");
    }
}
