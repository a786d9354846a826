// Stand-in for the host platform: a form's control tree and configuration, read from its metadata file.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.hr.metadata.edit.EmployeeEdit;
import kd.bos.ext.hr.metadata.prop.QueryProp;
import kd.bos.metadata.MetadataFiles;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;

public class FormMetadataCache {
    /**
     * The form's controls as a tree under its root: controls holding others become containers, and
     * the control of an HR-person (query) field is an EmployeeEdit whose F7 lists the person entity.
     */
    public static FormRoot getRootControl(String formId) {
        FormMetadata meta = FormMetadata.of(formId);
        if (meta == null) {
            return null;
        }
        JSONObject json = MetadataFiles.find(formId);
        Map<String, IDataEntityProperty> fields = json != null && json.containsKey("fields")
                ? EntityMetadataCache.getDataEntityType(formId).getAllFields() : new HashMap<>();
        FormRoot root = new FormRoot();
        root.setKey(formId);
        java.util.Map<String, Control> byId = new java.util.HashMap<>();
        java.util.Set<String> parents = new java.util.HashSet<>();
        meta.getItems().forEach(ap -> parents.add(ap.getParentId()));
        for (ControlAp<?> ap : meta.getItems()) {
            Control c = parents.contains(ap.getId()) ? new Container() : new Control();
            if (fields.get(ap.getKey()) instanceof QueryProp) {
                EmployeeEdit edit = new EmployeeEdit();
                edit.setEmployeeEntityName(((QueryProp) fields.get(ap.getKey())).getBaseEntityId());
                edit.setBillFormId(edit.getEmployeeEntityName());
                c = edit;
            }
            c.setKey(ap.getKey());
            byId.put(ap.getId(), c);
        }
        for (ControlAp<?> ap : meta.getItems()) {
            Control parent = ap.getParentId() == null ? root : byId.getOrDefault(ap.getParentId(), root);
            ((Container) parent).getItems().add(byId.get(ap.getId()));
        }
        return root;
    }

    /** The form's configuration: its app is the bizappid of the form (bos_formmeta, else bos_entityobject) by id. */
    public static FormConfig getFormConfig(String formId) {
        QFilter byId = new QFilter("id", "=", formId);
        DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "bizappid", new QFilter[] {byId});
        if (form == null) {
            form = BusinessDataServiceHelper.loadSingleFromCache("bos_entityobject", "bizappid", new QFilter[] {byId});
        }
        if (form == null) {
            return null;
        }
        String appId = form.getString("bizappid");
        DynamicObject app = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", "number",
                new QFilter[] {new QFilter("id", "=", appId)});
        return new FormConfig(formId, app == null ? appId : app.getString("number"));
    }
}
