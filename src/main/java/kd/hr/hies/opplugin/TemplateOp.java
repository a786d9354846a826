/*
 * Operation plug-in of the integration templates (hies_diaetplconf): adds the save, enable and
 * delete validators, each to its own operation.
 */
package kd.hr.hies.opplugin;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hies.opplugin.validate.TemplateDeleteValidator;
import kd.hr.hies.opplugin.validate.TemplateEnableValidator;
import kd.hr.hies.opplugin.validate.TemplateSaveValidator;

public class TemplateOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        switch (getOperationKey()) {
            case "save":
                e.addValidator(new TemplateSaveValidator());
                break;
            case "enable":
                e.addValidator(new TemplateEnableValidator());
                break;
            case "delete":
                e.addValidator(new TemplateDeleteValidator());
                break;
            default:
                break;
        }
    }
}
