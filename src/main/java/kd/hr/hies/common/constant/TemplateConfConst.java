/*
 * Collects the string keys used by template configuration: fields of the template record and its
 * entries, control and panel keys of its forms, page parameter names, cache keys and a few fixed
 * codes. No behaviour lives here; each constant is the literal identifier other code passes to the
 * form or data model, so changing a value renames what is read or written. Several values coincide
 * with ones declared elsewhere, such as the relation and tree entry keys and the main-entity
 * unique value, and editing one copy alone makes them refer to different things.
 */
package kd.hr.hies.common.constant;

/**
 * 公共业务常量接口
 *
 */
public interface TemplateConfConst {
    /** 分配策略 **/
    final static String ALLOCATIONPOLICY_GLOBAL = "0";
    /**
     * Policy codes are strings, so a check must compare the text "1", not the int 1.
     */
    final static String ALLOCATIONPOLICY_CUSTOM = "1";

    /** 单据字段 **/
    final static String FIELD_ID = "id";
    final static String FIELD_PID = "pid";
    final static String FIELD_SEQ = "seq";
    final static String FIELD_CREATOR = "creator";
    final static String FIELD_ORG_FIELD = "orgfield";
    /**
     * The constant says date but the stored key is createtime, so code reading the field must go
     * through this value.
     */
    final static String FIELD_CREATEDATE = "createtime";

    //主业务实体
    final static String FIELD_MAIN_ENTITY = "entity";

    //是否使用人员ID匹配
    final static String FIELD_ENABLE_PERSONID = "enablepersonid";

    final static String FIELD_QUERY_ENTITY = "queryentity";

    /** 集成插件 **/
    final static String FIELD_PLUGIN = "plugin";
    final static String FIELD_TEMPLATETYPE = "tmpltype"; // 模版类型-IMPT导入,EXPT导出
    final static String FIELD_ENTITYTYPE = "entitytype"; // 主实体类型-单据(SE)/人事信息(MESS)
    /**
     * These codes are matched as exact upper-case text; MEMS is a third value besides the two in
     * the type field's note.
     */
    final static String ENTITYTYPE_SE = "SE";
    final static String ENTITYTYPE_MESS = "MESS";
    final static String ENTITYTYPE_MEMS = "MEMS";
    final static String FIELD_IMPORTTYPE = "importtype"; // 导入操作-Map类型无需引入
    final static String FIELD_INSTRUCTION = "instruction"; // 模板说明
    final static String FIELD_ENABLEDOWNCOND = "enabledowncond"; // 启用模板下载条件设置
    final static String FIELD_SOURCETPLID = "sourcetplid"; // 复制模板来源Id
    /**
     * Held in the tmpltype field; a lower-case impt would match neither code.
     */
    final static String TEMPLATETYPE_IMPT = "IMPT";
    final static String TEMPLATETYPE_EXPT = "EXPT";
    /**
     * Shares the text 1 with ALLOCATIONPOLICY_CUSTOM, so only the field that holds the value tells
     * the two apart.
     */
    final static String DOWNLOADCOND_Y = "1";

    /**
     * Same text as PARAM_MAINENTITYUNIQUEVAL, so a value stored under one is found under the
     * other.
     */
    final static String FIELD_MAIN_ENTITY_UNIQUE = "mainentityuniqueval";
    final static String FIELD_MAIN_ENTITY_ALIAS = "mainentityalias";

    /** 对象关系树 **/
    final static String ENTRY_ENTITY = "entityrelation";

    /**
     * Row fields of the relation entry named by ENTRY_ENTITY, whose value equals
     * ProjectNameConst.DIAETPLCONF_ENTITYRELATION.
     */
    final static String FIELD_SUB_ENTITY = "rentity";
    final static String FIELD_SUB_ENTITY_ALIAS = "rentityalias";
    final static String FIELD_RELATION_ENTITY_UNIQUE = "entityuniqueval";
    final static String FIELD_RELATION_LEFT_PROP = "relationleftprop";
    final static String FIELD_RELATION_RIGHT_PROP = "relationrightprop";
    final static String FIELD_RELATION_LEFT_PROP_NAME = "relationleftpropname";
    final static String RELATION_CONDITION = "relationcondition";
    final static String FIELD_RELATION_RIGHT_PROP_NAME = "relationrightpropname";
    final static String FIELD_APPLY_SCOPE = "applyscope";
    final static String FIELD_ALLOCATIONPOLICY = "allocationpolicy";

    /** tabControl **/
    final static String KEY_OBJECT_TAB = "objtabap";

    /** 适用范围tabPanel **/
    final static String KEY_APPLY_SCOPE_TAB = "tabap";

    final static String KEY_SUBENTITY_ENTRY = "advconap7";

    final static String TREE_ENTRY_ENTITY = "treeentryentity";

    final static String CUSFIELD_ENTRY_ENTITY = "cusfieldentryentity";

    /**
     * Same value as ProjectNameConst.DIAETPLCONF_TREEENTRYENTITY; TREE_ENTRY_ENTITY above is a
     * different key without the tpl prefix.
     */
    final static String TPL_TREE_ENTRY_ENTITY = "tpltreeentryentity";

    //导入模板树实体
    final static String FIELD_CHILD_ENTITY_ID = "childentity";

    final static String FIELD_ENTITYNAME = "tplentityname";

    /**
     * The stored key is fieldnumber despite the constant's name.
     */
    final static String FIELD_ENTITYNUMBER = "fieldnumber";

    final static String FIELD_FIELDNAME = "fieldname";

    final static String FIELD_ENTITYDESCRIPTION = "entitydescription";

    final static String FIELD_DISPLAYNAME = "displayname";

    final static String IS_SHOW = "isshow";

    final static String FIELD_DEFVALNAME = "defvalname";

    final static String FIELD_DEFVALPROP = "defvalprop";

    final static String FIELD_ISIMPORT = "isimport";

    final static String FIELD_ISMUSTINPUT = "ismustinput";

    final static String FIELD_ISSHEET = "issheet";

    final static String FIELD_SHEETBDFIELDS = "sheetbdfields";

    final static String FIELD_SHEETBDFIELDNAMES = "sheetbdfieldnames";

    /**
     * Plain key without the dollar prefix; ImportBillDataAssistConstant.FIELD_IMPTATTR is the
     * separate $imptattr row key.
     */
    final static String FIELD_IMPTATTR = "imptattr";

    final static String FIELD_EXPTATTR = "exptattr";

    final static String FIELD_ISDOWNLOADCOND = "isdownloadcond";

    final static String FIELD_ISCONDGETDATA = "iscondgetdata";

    final static String FIELD_FIELDIMPORTDESC = "fieldimportdesc";

    //导入模板字段表实体
    final static String FIELD_ISFIELD = "isfield";
    final static String FIELD_ISCUSFIELD = "iscusfield";
    final static String FIELD_CUSFIELD = "cusfieldid";
    final static String FIELD_ISCHECKED = "ischecked";
    //自定义字段相关字段
    final static String FIELD_DEFFIELDNAME = "deffieldname";
    final static String FIELD_DEFFIELDNUMBER = "deffieldnumber";
    final static String FIELD_DEFFIELDVALNAME = "deffieldvalname";
    final static String FIELD_DEFFIELDVALPROP = "deffieldvalprop";

    //动态字段标识
    final static String DEFVAL_FLAG = "$dynamicFlag_";

    /* 标准模版关联属性*/
    final static String FIELD_IMPTATTR_TEMP = "imptattrtemp";
    /**
     * These keys differ from FIELD_IMPTATTR and FIELD_EXPTATTR only by the temp suffix, so a slip
     * between them reads the wrong field.
     */
    final static String FIELD_EXPTATTR_TEMP = "exptattrtemp";

    final static String FLEX_LOCALUPLOAD_REMIND = "localuploadremind";


    //自定义模板
    final static String PANEL_ATTACHMENT_CUSTOMTPL = "advconapcustomtpl";

    //附属于附件面板的导出模板
    final static String PANEL_ATTACHMENT_EXPTPL = "advconapexptpl";
    //描述sheet模板
    final static String PANEL_ATTACHMENT_DESCSHEET = "advconapdescsheet";

    //元数据版本
    final static String FIELD_METAVERSION = "metaversion";

    //模板来源
    final static String FIELD_SOURCE = "source";

    //页面参数
    final static String PARAM_BIND_ENTITY_ID = "entityId";
    //查询实体id
    final static String PARAM_BIND_QUERY_ENTITY_ID = "queryentityId";
    //实体字段映射
    final static String PARAM_ENTITYFIELDMAP = "entityFieldMap";
    //实体数据
    final static String PARAM_BIND_ENTITY_DATA = "datamap";
    // 操作类型
    final static String PARAM_OPERATIONSTATUS = "operationStatus";
    //是否引入
    final static String PARAM_BIND_ISIMPORT = "isImport";
    //是否收展
    final static String PARAM_BIND_ISOPEN = "isOpen";
    //是否清空
    final static String PARAM_BIND_ISCLEAR = "isClear";
    //是否可编辑
    final static String PARAM_BIND_CANEDIT = "canEdit";
    //是否存在引入字段的是否必录为勾选的情况
    final static String PARAM_BIND_BASECANEDIT = "baseCanEdit";
    //是否反写模板下载条件字段
    final static String PARAM_BIND_ISDOWNLOADCOND = "isDownloadCond";


    //主实体唯一值
    final static String PARAM_MAINENTITYUNIQUEVAL = "mainentityuniqueval";

    //字段信息
    final static String PARAM_FIELDJSON = "fieldJson";

    //模板下载条件字段
    final static String PARAM_CONDFIELDJSON = "condfieldJson";

    // 操作按钮
    final static String PARAM_BTN = "btn";

    /* 动态表单 */
    final static String FORM_TPL_FIELD_CONF = "hies_tplfieldconf_new";

    /* 交互缓存键-当前TAB页 */
    final static String CACHE_KEY_TAB_PAGE = "tabPage";
    /**
     * Both tab keys index the form's interaction cache, so the same text must be used when writing
     * and reading.
     */
    final static String CACHE_KEY_TAB_PAGE_ID = "tabPageId";

    //分配标签页
    final static String KEY_ASSIGN = "assign";
    //标题面板
    final static String KEY_TITLEAPANEL = "titleapanel";
    //模板信息选项卡
    final static String KEY_TPLTABAP = "tpltabap";
    //基本信息面板
    final static String KEY_BASEINFOAP = "baseinfoap";

    /**
     * KEY_TPLSCOPE is a tab page control key while FIELD_TPLSCOPE is a data field; one can't stand
     * in for the other.
     */
    final static String KEY_TPLSCOPE = "tabpageap2";
    final static String FIELD_TPLSCOPE = "tplscope";
    final static String FIELD_TPLGENMODE = "tplgenmode";

    final static String FIELD_HIDELOGOTYPELINEFLAG = "hidelogotypelineflag";

    //配置字段对应关联字段
    final static String BTN_CONFIGFIELDCOND = "configfieldcond";
    //角色实体
    final static String ENTYR_ORGROLELIST = "orgrolelist";
    //自定义模板面板
    final static String ATTPANELAP_CUSTOMTPL = "attpanelapcustomtpl";

    //自定义字段附属于基础资料
    final static String DEFFIELD_PANELAP = "flexpanelap5";

    /** ---独立动态表单---- **/
    //无关联字段时的提示面板
    final static String QUERYENTITYTIPS_PANELAP = "flexpanelap12";

    //列名冲突解决弹框相关字段
    final static String FIELD_SHOWNAME_RELTPLID = "reltplId";
    /**
     * reltplId is mixed case, and keys are matched case-sensitively, so reltplid would not find
     * it.
     */
    final static String FIELD_SHOWNAME_RELFIELDNUMBER = "relfieldnumber";

    //列名冲突解决弹框
    final static String FORM_FIELDSHOWNAME = "hies_fieldshowname";
    final static String FORM_HIES_POPCOMBO = "hies_popcombo";

    //页面参数
    final static String PARAM_CLICK_BTN = "clickBtn";
    /**
     * Page parameter names are case-sensitive, e.g. f7baseentityid would not match f7BaseEntityId.
     */
    final static String F7_BASE_ENTITYID = "f7BaseEntityId";
    //combo items
    final static String BOS_POPCOMBO_ITEMS = "items";

    //预览按钮
    final static String DO_PREVIEW = "dopreview";

    //保存按钮
    final static String DO_SAVE = "save";

}
