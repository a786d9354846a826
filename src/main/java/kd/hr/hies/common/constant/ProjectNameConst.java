/*
 * Lists the entity numbers of the template configuration forms and the keys of their entries. The
 * tree and relation entry keys repeat values in TemplateConfConst, and orglist also appears in
 * TemplateAssignOrgConst, so editing one copy alone makes them name different entries.
 */
package kd.hr.hies.common.constant;

public interface ProjectNameConst {
    final static String HIES_DIAETPLCONF = "hies_diaetplconf";
    final static String HIES_DISPLAYFIELD = "hies_displayfield";
    final static String HIES_CONDITIONFIELD = "hies_conditionfield";
    final static String HIES_DOWNCONDITIONS = "hies_downconditions";
    final static String HIES_TPLFIELDSTYLECONF = "hies_tplfieldstyleconf";
    final static String HIES_FIELDDEFAULTVAL = "hies_fielddefaultval";
    final static String HIES_TPLFIELDCONDICFG = "hies_tplfieldcondicfg";

    /** 对象关系树 **/
    final static String DIAETPLCONF_TREEENTRYENTITY = "tpltreeentryentity";
    final static String DIAETPLCONF_ENTITYRELATION = "entityrelation";

    /** 适用范围实体 **/
    final static String DIAETPLCONF_USERLIST = "userlist";
    final static String DIAETPLCONF_ROLELIST = "rolelist";
    final static String DIAETPLCONF_ORGLIST = "orglist";
    final static String DIAETPLCONF_ORGROLELIST = "orgrolelist";

}
