// Stand-in for the host platform: how to open a form: its id, caption and custom parameters (kept as JSON travels).
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.bill.OperationStatus;

import kd.bos.mvc.SessionManager;

public class FormShowParameter {
    private String formId;
    private String caption;
    private String pageId;
    private String parentPageId;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private OperationStatus status = OperationStatus.ADDNEW;

    public static FormShowParameter createFormShowParameter(Map<String, Object> params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId((String) params.get("formId"));
        Object custom = params.get("customParams");
        if (custom instanceof Map) {
            ((Map<?, ?>) custom).forEach((k, v) -> p.setCustomParam(String.valueOf(k), v));
        }
        return p;
    }

    public static FormShowParameter fromJsonString(String json) {
        if (json == null) {
            return null;
        }
        JSONObject o = JSON.parseObject(json);
        FormShowParameter p = new FormShowParameter();
        p.setFormId(o.getString("formId"));
        p.setCaption(o.getString("caption"));
        p.setPageId(o.getString("pageId"));
        p.setParentPageId(o.getString("parentPageId"));
        if (o.getString("status") != null) {
            p.setStatus(OperationStatus.valueOf(o.getString("status")));
        }
        JSONObject custom = o.getJSONObject("customParams");
        if (custom != null) {
            p.customParams.putAll(custom);
        }
        return p;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    /** The custom parameters as the client hands them back: through JSON, so a list arrives as a JSONArray. */
    public void passThroughClient() {
        customParams = JSON.parseObject(JSON.toJSONString(customParams, SerializerFeature.DisableCircularReferenceDetect));
    }

    /** A view of the form without a client. */
    public IFormView createViewForWebApi() {
        return createView();
    }

    public IFormView createView() {
        return SessionManager.getCurrent().createView(this);
    }

    public void endInit() {
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
