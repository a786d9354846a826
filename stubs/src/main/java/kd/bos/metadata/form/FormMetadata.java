// Stand-in for the host platform: a form's controls, read from the "form" part of its metadata file (all controls, groups' children too, in order).
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.Tips;
import kd.bos.metadata.MetadataFiles;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;

public class FormMetadata {
    private final String number;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String number, JSONArray controls) {
        this.number = number;
        read(controls, null, null);
    }

    /** The form of a metadata file, or null when there is no such file. */
    public static FormMetadata of(String number) {
        JSONObject json = MetadataFiles.find(number);
        if (json == null) {
            return null;
        }
        JSONObject form = json.getJSONObject("form");
        return new FormMetadata(number, form == null ? null : form.getJSONArray("items"));
    }

    public String getNumber() {
        return number;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }

    private void read(JSONArray controls, String parentId, List<ControlAp<?>> children) {
        for (int i = 0; controls != null && i < controls.size(); i++) {
            JSONObject c = controls.getJSONObject(i);
            ControlAp<?> ap = control(c);
            ap.setKey(c.getString("key"));
            ap.setId(c.getString("id"));
            ap.setName(EntityMetadataCache.locale(c.get("name")));
            ap.setParentId(c.containsKey("parentId") ? c.getString("parentId") : parentId);
            items.add(ap);
            if (children != null) {
                children.add(ap);
            }
            List<ControlAp<?>> own = ap instanceof EntryFieldGroupAp ? ((EntryFieldGroupAp) ap).getItems() : null;
            read(c.getJSONArray("items"), ap.getId(), own);
        }
    }

    private static ControlAp<?> control(JSONObject c) {
        String type = c.getString("type") == null ? "" : c.getString("type");
        switch (type) {
            case "entry":
                return new EntryAp();
            case "entryfield":
                return new EntryFieldAp();
            case "entryfieldgroup":
                return new EntryFieldGroupAp();
            case "field": {
                FieldAp ap = new FieldAp();
                JSONObject tips = c.getJSONObject("tips");
                if (tips != null) {
                    ap.setCtlTips(new Tips(tips.getString("type"), EntityMetadataCache.locale(tips.get("title")),
                            EntityMetadataCache.locale(tips.get("content"))));
                }
                ap.setMask(c.getString("mask"));
                return ap;
            }
            case "basedataform":
                return new BasedataFormAp(new FormMetadata(c.getString("key"), c.getJSONArray("list")));
            case "listcolumn": {
                ListColumnAp ap = new ListColumnAp();
                ap.setListFieldId(c.getString("listFieldId"));
                ap.setVisible(c.getString("visible"));
                ap.setOrder(c.getString("order") == null ? "NotOrder" : c.getString("order"));
                return ap;
            }
            default:
                return new ControlAp<Object>();
        }
    }
}
