/*
 * Resource ids of the texts this module shows; each id is looked up in the "hrmp-hies-common"
 * project by ResManager.loadKDString, and the constant's name is the id.
 */
package kd.hr.hies.common;

public enum HiesCommonRes {
    DataTypeHelper_0, DataTypeHelper_1,
    FieldStyleServiceHelper_0,
    HIESUtil_0, HIESUtil_1, HIESUtil_2, HIESUtil_3, HIESUtil_4, HIESUtil_5, HIESUtil_6, HIESUtil_7,
    HIESUtil_8, HIESUtil_9, HIESUtil_10,
    MethodUtil_2, MethodUtil_3, MethodUtil_4, MethodUtil_5, MethodUtil_6, MethodUtil_7, MethodUtil_8,
    ServiceFactory_1,
    TemplateDeleteValidator_1,
    TemplateEnableValidator_1,
    TemplateExportAttrUtil_0, TemplateExportAttrUtil_1, TemplateExportAttrUtil_2, TemplateExportAttrUtil_3,
    TemplateExportAttrUtil_6,
    TemplateFieldConfPlugin_0, TemplateFieldConfPlugin_1, TemplateFieldConfPlugin_2,
    TemplatePopComboEditPlugin_0, TemplatePopComboEditPlugin_1,
    TemplateQuickMoveFieldPlugin_0, TemplateQuickMoveFieldPlugin_1,
    TemplateSaveValidator_0, TemplateSaveValidator_1, TemplateSaveValidator_2, TemplateSaveValidator_3,
    TemplateServiceHelper_0,
    TplFieldCondiCfgEdit_0, TplFieldCondiCfgEdit_1, TplFieldCondiCfgEdit_2, TplFieldCondiCfgEdit_3,
    TplFieldCondiCfgEdit_4;

    public String resId() {
        return name();
    }
}
