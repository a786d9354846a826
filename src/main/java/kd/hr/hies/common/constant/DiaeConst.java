/*
 * Collects the string keys used by the data import and export forms: top-level page, control and
 * operation identifiers, then nested interfaces grouping template-config fields, the entity
 * encryption page, request parameter names, export modes, dynamic text columns and the task-info
 * page with its field keys. Every value is a compile-time constant, so Java copies it into the
 * classes that use it and a changed value only takes effect once those classes are recompiled. The
 * keys are matched exactly, including case.
 */
package kd.hr.hies.common.constant;

/**
 * 通用数据交换常量
 */
public interface DiaeConst {

    /**
     * Same value as HIESConstant.RESMANAGER_HRMP_HIES_COMMON, so the two must stay equal if either
     * changes.
     */
    final static String sysId = "hrmp-hies-common";
    // 参数页面Id
    final static String PAGE_HIES_DIAESYSPARAM = "hies_diaesysparam";
    final static String OP_REFRESH = "refresh";
    final static String BTN_OK = "btnok";
    final static String BTN_CANCEL = "btncancel";
    final static String bizAppId ="bizappid";
    final static String KEY_STATUS_STOP = "stop";
    final static String baseStartNo = "00000";

    final static String APP = "app";
    final static String BILLFORMID = "billformid";
    final static String VIEW = "view";
    /**
     * Identifiers of further pages opened from the import and export forms.
     */
    final static String PAGE_KEY_BASEDATAFIELD = "hies_basedatafield";
    final static String PAGE_KEY_BDSHEETFIELDCONF = "hies_bdsheetfieldconf";
    final static String PAGE_KEY_QUICKMOVE = "hies_quickmove";
    final static String BT_TBL_CLOSE = "tblclose";
    final static String SELECT_FIELD_VALUE = "selectfieldvalue";
    final static String SELECT_FIELD_NAME = "selectfieldname";
    final static String FSEQ = "fseq";


    /**
     * Field keys on the template configuration for the organization-role filter and whether
     * sub-roles are included.
     */
    public static interface DiaeTplConf {
        final static String FIELD_ORGROLE = "orgrole";
        final static String FIELD_ORGROLENUMBER = "orgrolenumber";
        final static String FIELD_ISINCLUDESUBORGROLE = "isincludesuborgrole";

    }

    public static interface EntityEncryptConf {
        final static String pageCode = "hies_entityencryptconf";
       
    }

    /**
     * Parameter names are case-sensitive strings, so "OprCategory" here and "oprcategory" in
     * TaskInfo.Field are different keys and each must be used as written.
     */
    public static interface RequestParam {
    	final static String CUSTPARAM_PAGEID = "pageId";
        final static String CUSTPARAM_TPL_PKID = "tplpkid";
        final static String CUSTPARAM_EXPORT_FILENAME  = "exportFileName";
        final static String CUSTPARAM_EXPORT_MODULE = "exportModle";
        final static String CUSTPARAM_TMPLTYPE = "tmpltype";
        final static String CUSTPARAM_OPRCATEGORY = "OprCategory";
        final static String CUSTPARAM_ISFILLPARENT = "isFillParent";
        final static String CUSTPARAM_ISSELECT = "isSelect";
        final static String CUSTPARAM_ENTITYNAME = "entityname";
        final static String CUSTPARAM_OPRTYPE ="oprtype";
        final static String CUSTPARAM_STATUS ="status";
        final static String CUSTPARAM_ERRDATA ="errdata";
        final static String CUSTPARAM_QUERY_STARTDATE = "queryStartDate";
        final static String CUSTPARAM_QUERY_ENDDATE = "queryEndDate";
        final static String CUSTPARAM_ISMANAGER = "isManager";
        final static String CUSTPARAM_OPRFORMID ="oprFormId";
        
	}
    
    /**
     * Export modes as exact values, "ByList" and "Tpl".
     */
    public static interface ExportModule{
    	final static String BYLIST = "ByList";
        final static String TPL = "Tpl";
    }
    
    /**
     * Column keys for text built at runtime: the operator and a cost-time description.
     */
    public static interface DynamicTextColumnDesc{
    	final static String operator = "operator";
    	final static String costTimeDesc = "costtimedesc";
    }


    /**
     * Two task-info page identifiers, plus the parameter names for the task primary key and
     * whether the operation type is shown as a hyperlink.
     */
    public static interface TaskInfo {
        final static String pageCode = "hies_taskinfo";
        final static String pageCode_inh = "hies_taskinfo_mgr";
        final static String taskPkId = "taskPkId";
        final static String isHyperlink4Oprtype = "isHyperlink4Oprtype";

        /**
         * Property keys on task-info records; most are plain fields, while appName is the dotted
         * path "app.name" through the app reference that appId names.
         */
        public static interface Field {


            final static String taskId = "taskid";

            final static String creator = "creator";
            final static String createTime = "createtime";
            final static String modifier = "modifier";
            final static String modifyTime = "modifytime";
            final static String intTor = "inttor";

            final static String intreason = "intreason";
            final static String sTime = "stime";
            final static String eTime = "etime";
            final static String oprtype = "oprtype";
            final static String oprcategory = "oprcategory";

            /**
             * Separate file-location fields for the uploaded file, all data, error data and the
             * download.
             */
            final static String uploadFileUrl = "uploadfileurl";
            final static String allDataFileUrl = "alldatafileurl";
            final static String errDataFileUrl = "errdatafileurl";
            final static String downloadFileUrl = "downloadfileurl";

            //性能日志文件
            final static String performanceLogTag = "performancelog_tag";
            //系统异常日志文件
            final static String systemErrLogTag = "systemerrlog_tag";
            //数据校验日志文件
            final static String dataValidLogTag = "datavalidlog_tag";
            //插件运行日志文件
            final static String pluginRunLogTag = "pluginrunlog_tag";

            final static String f7Name = "name";
            final static String businessFieldId = "businessfield";
            final static String appId = "app";

            final static String appName = "app.name";
            final static String status = "status";
            final static String result = "result";
            final static String totalCost = "totalcost";

            //操作页面
            final static String oprPage = "oprpage";

            //业务实体
            final static String entitynum = "entitynum";

            //操作人
            final static String operate = "operate";


            /**
             * Counts of failed and total records, kept as separate fields.
             */
            final static String failamount = "failamount";

            final static String totalamount = "totalamount";

            /**
             * Request parameters and extension parameters are stored in different fields.
             */
            final static String reqparam = "reqparam";

            //扩展参数
            final static String extparam = "extparam";

            //是否为系统级导出
            final static String issysexpt = "issysexpt";

        }
    }
}
