/*
 * The page a task was started from, stored as JSON in the task record's oprpage field: the form
 * id, the service app id and, when known, the app id.
 */
package kd.hr.hies.common.bo;

public class MetaMenuBO {
    private String formId;
    private String serviceAppId;
    private String appId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
