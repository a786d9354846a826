/*
 * Dialog that lets the user pick a target field and a position, then returns a zero-based target
 * index to its opener. Clicking the choosefield text opens a modal field picker, unless the dialog
 * is in view status. The picker's close callback fills in the field name and the numeric index
 * taken from the picked node id. beforeClick blocks OK while no field is chosen. click then
 * returns "targetFieldIndex" and "position" and closes the dialog.
 */
package kd.hr.hies.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.hr.hies.common.HiesCommonRes;

@ExcludeFromJacocoGeneratedReport
public final class TemplateQuickMoveFieldPlugin extends HRDynamicFormBasePlugin {

    private static final String STATUS_VIEW = "VIEW";
    /**
     * Action id that marks the field picker's close callback, so closedCallBack can tell it apart
     * from other callbacks.
     */
    private static final String CALLBACK_CONFIRM = "callBackId_confirm";
    private static final String FIELD_CHOOSEFIELD = "choosefield";
    private static final String FIELD_FIELDINDEX = "fieldindex";
    private static final String FIELD_SELECT_FORM = "hies_subentityfieldf7";

    public TemplateQuickMoveFieldPlugin() {
    }

    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registers clicks on the text field itself, so clicking it opens the picker rather than
        // only letting the user type.
        TextEdit chooseFieldText = (TextEdit)this.getView().getControl(FIELD_CHOOSEFIELD);
        chooseFieldText.addClickListener(this);
        this.addClickListeners("btnok");
    }

    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        // Text-field clicks are handled in this branch, and the OK button in the else branch.
        if (evt.getSource() instanceof TextEdit) {
            FormShowParameter formShowParameter = source.getView().getFormShowParameter();
            // A dialog opened for viewing never opens the picker; the status name is compared
            // without regard to case.
            if (formShowParameter.getStatus().name().equalsIgnoreCase(STATUS_VIEW)) {
                return;
            }

            if (HRStringUtils.equals(FIELD_CHOOSEFIELD, key)) {
                this.showFieldForm();
            }

        } else if (HRStringUtils.equals("btnok", key)) {
            Map<String, Object> returnVal = new HashMap();
            // fieldindex is one-based and the returned index is zero-based. For example, field
            // index 3 becomes targetFieldIndex 2.
            int rowNum = (Integer)this.getModel().getValue(FIELD_FIELDINDEX) - 1;
            returnVal.put("targetFieldIndex", rowNum);
            returnVal.put("position", this.getModel().getValue("position"));
            this.getView().returnDataToParent(returnVal);
            this.getView().close();
        }
    }

    /**
     * Runs before click, so cancelling here stops the OK branch in click from returning data while
     * choosefield is blank.
     */
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        if (HRStringUtils.equals(source.getKey(), "btnok") && HRStringUtils.isBlank((String)this.getModel().getValue(FIELD_CHOOSEFIELD))) {
            this.getView().showTipNotification(ResManager.loadKDString("选择字段不能为空", HiesCommonRes.TemplateQuickMoveFieldPlugin_1.resId(), "hrmp-hies-common", new Object[0]));
            evt.setCancel(true);
        }

    }

    /**
     * Opens the picker as a modal form. All of this dialog's custom parameters are passed on, so
     * the picker gets the same context the opener supplied.
     */
    private void showFieldForm() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FIELD_SELECT_FORM);
        showParameter.getCustomParams().putAll(formShowParameter.getCustomParams());
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_CONFIRM));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        String caption = ResManager.loadKDString("字段选择", HiesCommonRes.TemplateQuickMoveFieldPlugin_0.resId(), "hrmp-hies-common", new Object[0]);
        showParameter.setCaption(caption);
        this.getView().showForm(showParameter);
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Matched with contains rather than equals, so any action id that includes the marker is
        // handled here.
        if (actionId.contains(CALLBACK_CONFIRM)) {
            Map<String, String> returnData = (Map)closedCallBackEvent.getReturnData();
            // Cancelling the picker or returning no data leaves the current choice unchanged.
            if (!ObjectUtils.isEmpty(returnData)) {
                String currNodeId = returnData.get("currNodeId");
                // The field index is the last "_"-separated segment of the node id. For example,
                // "x_y_7" sets fieldindex to "7", while the node name becomes the displayed
                // choice.
                String[] split = currNodeId.split("_");
                this.getModel().setValue(FIELD_CHOOSEFIELD, returnData.get("currNodeName"));
                this.getModel().setValue(FIELD_FIELDINDEX, split[split.length - 1]);
            }

        }
    }
}
