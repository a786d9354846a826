// Stand-in for the host platform: the history model of an entity, read from its metadata ("hisModel": the model type).
package kd.sdk.hr.hbp.business.helper.history;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.MetadataFiles;

public class HisModelServiceHelper {
    /** Whether the entity inherits a history-model template. */
    public static boolean isInheritHisModelTemplate(String entityNumber) {
        JSONObject json = MetadataFiles.find(entityNumber);
        return json != null && json.getString("hisModel") != null;
    }

    public static HisEntityModelType queryEntityModelType(String entityNumber) {
        JSONObject json = MetadataFiles.find(entityNumber);
        return new HisEntityModelType(json == null ? null : json.getString("hisModel"));
    }
}
