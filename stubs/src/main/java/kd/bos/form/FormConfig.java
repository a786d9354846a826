// Stand-in for the host platform: the configuration of a form: its app, read from bos_formmeta.
package kd.bos.form;

public class FormConfig {
    private final String formId;
    private final String bizAppNumber;

    public FormConfig(String formId, String bizAppNumber) {
        this.formId = formId;
        this.bizAppNumber = bizAppNumber;
    }

    public String getFormId() {
        return formId;
    }

    public String getBizAppNumber() {
        return bizAppNumber;
    }
}
