/*
 * Gathers the import and export module's constants: app identifiers, resource-manager scopes, page
 * identifiers, template field lists and entry keys, separators, parameter and status keys, plugin
 * and option keys, and precompiled regular expressions. All string values except LINE_SEPARATOR
 * are compile-time constants that Java copies into calling classes. LINE_SEPARATOR and the Pattern
 * fields are set once when the interface is first initialized, and the shared Pattern objects can
 * be used from many threads.
 */
package kd.hr.hies.common.constant;

import java.util.regex.Pattern;

import kd.bos.util.ConfigurationUtil;

/**
 * 项目常量
 */
public interface HIESConstant {
	final static String IMP_EXP_APPID = "imp-exp";

	final static String APPID = "hies";

	/**
	 * Resource-manager scopes per area: common, export, import, extension and multi-entry; the
	 * common one equals DiaeConst.sysId.
	 */
	final static String RESMANAGER_HRMP_HIES_COMMON = "hrmp-hies-common";

	final static String RESMANAGER_HRMP_HIES_EXPORT = "hrmp-hies-export";

	final static String RESMANAGER_HRMP_HIES_IMPORT = "hrmp-hies-import";

	final static String RESMANAGER_HRMP_HIES_EXT = "hrmp-hies-ext";

	final static String RESMANAGER_HRMP_HIES_ENTRY = "hrmp-hies-multientry";

	// 整体流程Id
	final static String PAGE_HIES_DIAETPLSELECT = "hies_diaetplselect";
	final static String PAGE_HIES_MULTITPLSELECT = "hies_multitplselect";
	final static String PAGE_HIES_DIAETPLSELEENTI = "hies_diaetplseleenti";
	final static String PAGE_HIES_DIAEDATADOWN = "hies_diaedatadown";
	final static String IMPORT_JOBFORMINFO = "import_jobforminfo";
	final static String EXPORT_JOBFORMINFO = "export_jobforminfo";
	final static String IMPORT_TASKPKID = "import_taskPKid";
	final static String EXPORT_TASKPKID = "export_taskPKid";

	final static String PAGE_HIES_DIAESYSPARAM = "hies_diaesysparam";
	// 分隔常量
	final static String LINE_SEPARATOR = ConfigurationUtil.getString("line.separator");
	/**
	 * "##" contains PARSER_SPLIT, so splitting base-data text on "#" leaves empty pieces, e.g.
	 * "a##b".split("#") gives "a", "", "b".
	 */
	final static String BASE_DATA_SPLIT = "##";

	// 模板结构
	final static String DIAE_TPL_PAGE = "hies_diaetplconf";
	final static String MULTIENTRY_TPL_PAGE = "hies_multientry_tpl";
	final static String HIES_TASKINFO = "hies_taskinfo";

	// 实体信息
	final static String MAIN_ENTITY_NUMBER = "entity.number";

	// 模板常量
	final static String TPL_SEL_FIELD = "number,entity,entitytype,baseinfoformat,entityrelation,entityrelation.rentity,entityrelation.relationleftprop,entityrelation.relationrightprop,plugin,importtype,tpltreeentryentity,tpltreeentryentity.childentity,tpltreeentryentity.fieldnumber,tpltreeentryentity.ismustinput,tpltreeentryentity.isimport,tpltreeentryentity.isfield,tpltreeentryentity.entitydescription,tpltreeentryentity.seq,tpltreeentryentity.pid";
	final static String IMPORT_TYPE = "importtype";
	final static String MULTI_ENTITY_SINGLE_SHEET = "MESS";
	final static String ENTITY_RELATION = "entityrelation";
	/**
	 * Path read relative to the entityrelation entry, matching the "entityrelation.rentity" column
	 * in the template selection.
	 */
	final static String ENTITY_RELATION_ENTITY_NUM = "rentity.number";

	/**
	 * The entry whose columns TPL_SEL_FIELD selects with this prefix, e.g.
	 * "tpltreeentryentity.fieldnumber"; the KEY_ constants below name those columns without it.
	 */
	final static String TPL_TREE_ENTRY_ENTITY = "tpltreeentryentity";
	final static String IGNORE_SHEETS = "DDM";

	final static String SENSITIVE_SHEETS = "sensitive_fields_sheet";

	final static String PARSER_SPLIT = "#";
	final static String KEY_IS_FIELD = "isfield";
	final static String KEY_FIELD_NUMBER = "fieldnumber";
	final static String KEY_IS_IMPORT = "isimport";
	final static String KEY_IS_MUSTINPUT = "ismustinput";
	final static String KEY_CHILD_ENTITY = "childentity";
	final static String KEY_RELATION_LEFT_PROP = "relationleftprop";
	final static String KEY_RELATION_RIGHT_PROP = "relationrightprop";

	/**
	 * A regular expression for String.split, where a bare "." would match every character; the
	 * unescaped dot below is for literal searches.
	 */
	final static String CONVERT_DOT_SPLIT = "\\.";
	final static String CONTAINS_DOT_SPLIT = ".";
	/**
	 * Holds a comma, the separator joined into the select list below.
	 */
	final static String CONTAINS_DOT = ",";
	/**
	 * Joins to "id,status,enable".
	 */
	final static String BASE_DATA_SELECT_FEILD = "id" + CONTAINS_DOT + "status" + CONTAINS_DOT + "enable";
	final static String IS_CURRENT_VERSION = "iscurrentversion";

	// 扩展参数
	final static String EXT_PARAM = "extParam";
	final static String SOURCE_IP = "sourceIp";
	final static String EXCUTE_IP = "excuteIp";
	final static String USER_STARTTIME = "userStartTime";
	final static String USER_REALSTARTTIME = "userRealStartTime";
	final static String USER_ENDTIME = "userEndTime";
	final static String CALLOP_STANDEXPENSE = "callopStandExpense";
	final static String DISABLE_REPEAT_DATA_VALIDATOR = "disableRepeatDataValidator";


	final static String DATASOURCE = "initdatasource";
	final static String INIT_STATUS = "initstatus";
	final static String DATA_STATUS = "datastatus";
	final static String BILL_STATUS = "billstatus";
	final static String INIT_BATCH = "initbatch";

	final static String COMPLETED = "2";

	/**
	 * Import templates start at row index 5 for the main entity, export templates at 0.
	 */
	final static int IMPORTTPL_MAINENTITY_START_ROW_INDEX = 5;
	final static int EXPORTTPL_START_ROW_INDEX = 0;
	final static String SYS_TERMINATOR = "sysTerminator";
	final static String USER_HASTERMINATOR = "userHasTerminator";
	final static String IMPORT_PLUGIN = "importPlugin";
	final static String EXPORT_PLUGIN = "exportPlugin";
	final static String OP_PLUGINS = "opPlugins";
	final static String LIST_PLUGINS = "listPlugins";
	final static String SOURCE = "source";
	// 赋值逻辑
	final static String FIELDSTYLE = "fieldstyle";
	final static String FIELDMERGE = "fieldmerge";
	// OP
	final static String SUBMIT_OP = "submitOP";
	final static String PRE_VIEW = "preView";
	final static String TPL_DOWN = "TplDown";
	// 操作插件
	final static String USER_PLUGINS = "userPlugins";
	final static String SERIAL_MODEL = "serialModel";
	final static String SM_PART_INSTORE = "sMPartInstore";
	final static String SERVICE_APPID = "ServiceAppId";
	final static String PAGE_APPID = "appId";
	final static String DEFAULT_DISPLAY_TYPE = "defaultDisplayType";


	/**
	 * Matches one character from a set of ASCII and full-width punctuation plus newline and space,
	 * so callers use find to detect any such character in text.
	 */
	final static Pattern SpecCharPattern = Pattern
			.compile(
					"[\n`~!@#$^&*()+=|{}':;',\\[\\]<>/?~！@#￥……&*（）+|{}【】‘；：”“’。， 、？]");

	/**
	 * Same idea with a smaller set: ^, the ASCII and full-width parentheses and the space are left
	 * out, so template names may contain them.
	 */
	final static Pattern TPL_NAME_PATTERN = Pattern
			.compile(
					"[\n`~!@#$&*+=|{}':;',\\[\\]<>/?~！@#￥……&*+|{}【】‘；：”“’。，、？]");
	final static Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

	/**
	 * Anchored identifier rule: a letter or underscore, then letters, digits or underscores, so
	 * "_a1" and "emp_no" match while "1a" and "a-b" do not.
	 */
	final static Pattern CUSTOM_NUMBER_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]*$");

	final static String REALTIME_EXECUTOR = "RealtimeExecutor";

	/**
	 * Keys that switch on performance logging, validation performance, tracing and sampling.
	 */
	final static String PERFORMANCE = "performance";
	final static String EXI_VALI_PERF = "exiValiPerf";
	final static String TRACE = "trace";
	final static String SAMPLING = "sampling";

    /**
     * 	缓存key。存放映射关系。导入数据和错误信息的映射关系
     */
	final static String CACHE_MAP = "cacheMap";
	final static String PAGE_JSON = "pageJson";
	final static String IS_RECOVERY_TASK = "isRecoveryTask";
	final static String IS_CURRENT_LIST = "isCurrentList";
	final static String CUSTPARAM_QUERY_ENTITYID = "queryEntityId";
	final static String SERVER_URL = "serverUrl";
	final static String UPLOAD_ID = "uploadId";
	final static String FILE_UPLOAD_ID = "fileuploadid";
	final static String CLIENT_URL = "clientUrl";
	final static String FILE_NAME = "filename";

	final static String REQUEST_CONTEXT = "requestContext";

	final static String IGNORE_FLAG = "$ignore";
	final static String CUSTOM_FILE_NAME = "customFileName";

	final static String MULTI_ENTITIES = "multiEntities";
	final static String MULTI_ENTI_PERMIT = "multiEntiPermit";

	final static String MULTI_ENTI_APPID = "multiEntiAppId";

	/**
	 * Option keys for querying F7 base data versus loading all of it.
	 */
	final static String QUERY_F7 = "queryF7";
	final static String ALL_F7 = "allF7";

	final static String TASK_CLASS ="taskClass";
	final static String TASK_PARAM ="taskParam";
	
	final static String ROUTE_APPID="routeAppId";
	
	final static String PAGE_HIES_TPL_DOWN_PROGRESS = "hies_tpldownprogress";

	//模板下载时字段选择页面
	final static String PAGE_HIES_TPLFIELDSELECT = "hies_tplfieldselect";
	
	final static String SELECTED_PERSON_MAP = "selectedPersonMap";

	final static String CHECK_RIGHT_APPID="CheckRightAppId";

	/**
	 * Two separate person-filter fields, used as distinct keys.
	 */
	final static String FIELD_PERSON_FILTER = "person_filter";
	final static String FIELD_PERSON_FILTER2 = "person_filter2";

	final static String USE_SHARED_STRING_TABLE = "usesharedstringstable";
}
