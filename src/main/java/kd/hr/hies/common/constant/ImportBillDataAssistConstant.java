/*
 * Names the reserved keys an import run attaches to parsed rows and sheets next to the business
 * fields: operation type, group and item ids, Excel row positions, data scope, base-data handling
 * flags and template attributes. Every key starts with a dollar sign, which keeps it apart from
 * plain field keys such as those in TemplateConfConst, so a row map can hold both without one
 * overwriting the other.
 */
package kd.hr.hies.common.constant;

public interface ImportBillDataAssistConstant {
    public final static String DATA_IMPT_OPTYPE_KEY = "$opType";

    public final static String DATA_IMPT_GROUPID_KEY = "$groupId";

    //模板对结果的数据和导入的excel数据匹配关系
    public final static String DATA_IMPT_ITEMID_KEY = "$itemId";

    //excel内的行号
    public final static String EXCEL_INDEX = "$excelIndex";

    //从第几行开始匹配
    public final static String EXCEL_START_INDEX = "$startIndex";

    //到第几行结束
    public final static String EXCEL_END_INDEX = "$endIndex";

    //数据范围id
    public final static String USE_ORG_ID_KEY = "$useOrgId";

    //数据范围是基础资料
    public final static String BASE_DATA_BELONG_ENTITY = "$basedataBelongEntity";

    //基础资料实体
    public final static String BASE_DATA_ENTITY_JSON = "$basedataentity";

    //基础资料字段
    public final static String BASE_DATA_FIELD_KEY = "$basedataFieldKey";

    //创建基础资料的sheet模板通过创建时间区分
    public final static String USE_EXT_KEY = "$useExtKey";

    //关联的基础资料字段
    public final static String REL_BASE_DATA_FIELD_KEY = "$relBDFieldNumber";

    //基础资料实体字段的属性标识
    public final static String CONTROLLED_BASE_DATA_FLAG = "$isBaseDataCtrl";

    //basedata是否通过默认值
    public final static String DEFAULT_VALUE_FLAG = "$isDefaultValue";

    //没有基础资料字段时的自定义字段名
    public final static String FIELD_NAME_OF_DEFAULT = "$fieldNameOfDefaultValue";

    //让基础资料数据处理, 不执行sheet拦截器
    public final static String BASE_DATA_SPLIT_KEY = "$bdSplit";

    //模板的数据范围
    public final static String REF_BILL_ENTITY_JSON = "$refbillentity";

    /**
     * Without the dollar prefix this key would equal TemplateConfConst.FIELD_IMPTATTR and clash
     * with the template field of that name.
     */
    public final static String FIELD_IMPTATTR = "$imptattr";
}
