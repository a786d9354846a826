/*
 * Keys of the toolbar, buttons, list and fields on the organisation assignment form, plus the org
 * entity number it uses.
 */
package kd.hr.hies.common.constant;

/**
 * 模板分配组织常量
 *
 */
public interface TemplateAssignOrgConst {
    final static String TOOLBAR_ORG = "toolbar_org";
    final static String BAR_ADDORG = "org_new";
    final static String BAR_DELORG = "org_del";
    final static String LIST_ORG = "orglist";
    final static String ENTITY_ORG = "haos_adminorghrf7";
    final static String PROP_ORG_ID = "org";
    final static String FIELD_ISINCLUDESUBORG = "isincludesuborg";
}
