// Stand-in for the host platform: metadata by id; a metadata file's id is its "id", else its number.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.MetadataFiles;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final java.util.Map<String, String> NUMBERS = new java.util.concurrent.ConcurrentHashMap<>();

    public static String getIdByNumber(String number, MetaCategory category) {
        JSONObject json = MetadataFiles.find(number);
        if (json == null) {
            return null;
        }
        String id = json.getString("id") == null ? number : json.getString("id");
        NUMBERS.put(id, number);
        return id;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        String number = NUMBERS.getOrDefault(id, id);
        return category == MetaCategory.Entity ? new kd.bos.metadata.entity.EntityMetadata(number) : FormMetadata.of(number);
    }
}
