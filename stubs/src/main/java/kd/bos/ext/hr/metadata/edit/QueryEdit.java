// Stand-in for the host platform: the control of a query-entity field, with the list form its F7 opens.
package kd.bos.ext.hr.metadata.edit;

import kd.bos.form.field.BasedataEdit;

public class QueryEdit extends BasedataEdit {
    private String billFormId;
    private String displayProp;
    private String editSearchProp;
    private String listModel;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public void setListModel(String listModel) {
        this.listModel = listModel;
    }
}
