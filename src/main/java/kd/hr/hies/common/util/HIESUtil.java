/*
 * Static helpers for the HR import/export module: they parse cell text ("#" splitting, yes/no
 * words, Excel column letters), build and query base data for F7 lookups, read template
 * configuration to pick plugins, convert date-time values, and clear task cache entries. The
 * methods share no mutable state; the only static field is the logger. Most are standalone.
 * getTplFieldConfig feeds needLoadHisModelMultiVersionPlugin, distinctByKey feeds the two
 * selectDyns4QueryF7 variants, and smartQueryF7 calls itself to split a failing query. Some
 * methods change the arguments they are given: selectFields and qFilters[0].
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.HisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulHisModelBasedataProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageTypes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.constant.HIESConstant;
import kd.hr.hies.common.constant.ImportCacheKeyType;
import kd.hr.hies.common.constant.MCConfigConstant;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @className:HIESUtil
 * @description:工具类
 */

public class HIESUtil {

    /**
     * Used only by selectDyns4QueryF7 and smartQueryF7 to trace query sizes and failures.
     */
    private static final Log LOGGER = LogFactory.getLog(HIESUtil.class);

    /**
     * Builds a show parameter that carries only the form id, creates a Web-API view from it, and
     * initializes the view with the same parameter, so the caller gets a view that is ready to use
     * without opening a page.
     */
    public static IFormView createEntityFormView(String formId){

        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("formId", formId);
        FormShowParameter parameter = FormShowParameter.createFormShowParameter(mapParam);
        IFormView viewForWebApi = parameter.createViewForWebApi();
        viewForWebApi.initialize(parameter);
        return viewForWebApi;
    }

    /**
     * Takes the first value in the map's iteration order and splits it; an empty map gives "".
     */
    public static String getSplitValue(Map<Integer,String> data){
        return  getSplitValue(data.values().stream().findFirst().orElse(""));
    }

    /**
     * Keeps the text after the first "#", trimmed. For example, "001#Beijing" gives "Beijing" and
     * "a#b#c" gives "b#c". Text with no "#" is returned whole and untrimmed, and null or empty
     * input gives "".
     */
    public static String getSplitValue(String data){
        if (HRStringUtils.isEmpty(data)){
            return "";
        }
        String[] split = data.split("#",2);
       if( split.length>1){
           return split[1].trim();
       }else {
           return data;
       }
    }


    /**
     * Sends a "showMessage" action to the client with the default message type. formView must be
     * an AbstractFormView, or the cast below throws ClassCastException.
     */
    @ExcludeFromJacocoGeneratedReport
    public static void showMessage(IFormView formView, String msg, String detail, ConfirmCallBackListener callBack) {


        Map<String, Object> jo = new HashMap<>();
        // With a listener, the payload carries its callback id, and the listener is serialized as
        // JSON into the page cache under "ConfirmCallBackListener." plus that id. Without a
        // listener, no id is sent.
        if (callBack != null) {
            jo.put("id", callBack.getCallBackId());
            IPageCache cache = formView.getService(IPageCache.class);
            cache.put("ConfirmCallBackListener." + callBack.getCallBackId(), SerializationUtils.toJsonString(callBack));
        }


        jo.put("msg", msg);
        jo.put("detail", detail);
        jo.put("messageType", MessageTypes.Default);
        ((AbstractFormView)formView).getClientProxy().addAction("showMessage", jo);
    }


    /**
     * Reads Excel column letters as a base-26 number where A=1: each uppercase char adds (code -
     * 64). For "AB", 0*26+1=1, then 1*26+2=28. Input must be uppercase A-Z, since other chars give
     * meaningless values.
     */
    public static int excelNum2Digit(String excelNum){

        int digit = 0;
        char[] chars = excelNum.toCharArray();
        for (char ch: chars){
            digit = digit*26 + ((int)ch - 64 );
        }
        return digit;
    }
    /**
     * Returns TRUE only on an exact, case-sensitive match with one of four localized affirmative
     * words loaded through ResManager or with "true", "yes" or "ok". Anything else, null included,
     * gives FALSE. The set is rebuilt on every call.
     */
    public static Boolean getBoolMap(String val){

        Set<String> trueList = new HashSet<>(Arrays.asList(ResManager.loadKDString("是",HiesCommonRes.HIESUtil_0.resId(),"hrmp-hies-common"),
                                                        ResManager.loadKDString("真",HiesCommonRes.HIESUtil_1.resId(),"hrmp-hies-common"),
                                                        ResManager.loadKDString("勾选", HiesCommonRes.HIESUtil_2.resId(),"hrmp-hies-common"),
                                                        ResManager.loadKDString("对",HiesCommonRes.HIESUtil_3.resId(),"hrmp-hies-common"), "true", "yes","ok"));

        if (trueList.contains(val)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns TRUE when the value exactly matches one of the localized negative words or "false",
     * "no" or "no good", and FALSE otherwise, null included. Callers that want a negative answer
     * test for TRUE here.
     */
    public static Boolean getBooleanOfFalse(String val) {
        Set<String> falseList = new HashSet<>(Arrays.asList(ResManager.loadKDString("否",HiesCommonRes.HIESUtil_4.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("假",HiesCommonRes.HIESUtil_5.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("不勾选", HiesCommonRes.HIESUtil_6.resId(),"hrmp-hies-common"),
                ResManager.loadKDString("错", HiesCommonRes.HIESUtil_7.resId(),"hrmp-hies-common"), "false", "no","no good"));

        if (falseList.contains(val)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }


    /**
     * Renders the full stack trace of t, causes included, as a string by printing it into an
     * in-memory writer.
     */
    public static String formatException(final Throwable t) throws IOException {
        try (final StringWriter stringWriter = new StringWriter()) {
            try (final PrintWriter pw = new PrintWriter(stringWriter)) {
                t.printStackTrace(pw);
                StringBuffer stringBuffer = stringWriter.getBuffer();
                return stringBuffer.toString();
            }
        }
    }

    /**
     * Removes every character matched by HIESConstant.SpecCharPattern, then keeps at most the last
     * 27 characters. A 30-char cleaned name becomes substring(3, 30), so the end of the name
     * survives and the start is cut.
     */
    public static String getLegalSheetName(String name, String tmpltype) {
        name = HIESConstant.SpecCharPattern.matcher(name).replaceAll("");
        return name.length() > 27 ? name.substring((name.length() - 27), name.length()) : name;
    }

    /**
     * Sorts property names into three caller-owned sets: base data, multi-select base data and
     * bill references. It recurses into each entry's item properties, so entry fields land in the
     * same sets by bare name, and the same name in two entries collapses to one.
     */
    public static void getAllBDFieldKeys(DataEntityPropertyCollection properties,Set<String> allKeys,Set<String> allMulKeys,Set<String> allRefBillKeys){
        for (IDataEntityProperty property:properties) {
            if(property instanceof BasedataProp){
                allKeys.add(property.getName());
            }else if(property instanceof MulBasedataProp){
                allMulKeys.add(property.getName());
            }else if(property instanceof RefBillProp){
                allRefBillKeys.add(property.getName());
            }else if(property instanceof EntryProp){
                DataEntityPropertyCollection entryProperties = ((EntryProp)property).getDynamicCollectionItemPropertyType().getProperties();
                getAllBDFieldKeys(entryProperties,allKeys,allMulKeys,allRefBillKeys);
            }
        }
    }

    /**
     * True only when the template's entitytype is "MEMS" (any case) and at least one
     * entityrelation row has both a left and a right relation property. The loop does not stop at
     * the first match, but the result is the same.
     */
    @ExcludeFromJacocoGeneratedReport
    public static boolean needRelationInStoreForMEMS(DynamicObject tpl){
        boolean needRelationInStore = false;
        String entitytype = tpl.getString("entitytype");
        if("MEMS".equalsIgnoreCase(entitytype)){
            DynamicObjectCollection entityrelation = tpl.getDynamicObjectCollection("entityrelation");
            for(DynamicObject child :entityrelation){
                String relationleftprop = child.getString("relationleftprop");
                String relationrightprop = child.getString("relationrightprop");
                if(HRStringUtils.isNotEmpty(relationleftprop) && HRStringUtils.isNotEmpty(relationrightprop)){
                    needRelationInStore = true;
                }
            }
        }
        return needRelationInStore;
    }

    /**
     * The inverse of excelNum2Digit. Each remainder 1-25 maps to A-Y, and a remainder of 0 becomes
     * 'Z' with an extra 26 taken off. For 28, m=2 gives 'B' and (28-2)/26=1, then m=1 gives 'A',
     * so the result is "AB". For 26, m=0 gives 'Z' and (26-26)/26=0, so the result is "Z". Zero or
     * negative input gives "".
     */
    public static String tranDecimalToBase26(int number) {
        StringBuilder stringBuilder = new StringBuilder();
        while (number > 0) {
            int m = number % 26;
            if (m != 0) {
                stringBuilder.insert(0, (char) (m - 1 + 'A'));
            }
            else {
                stringBuilder.insert(0, 'Z');
                number -= 26;
            }
            number -= m;
            number /= 26;
        }
        return stringBuilder.toString();
    }

    /**
     * Loads every hies_diaesysparam record with only the plugin field, through the cache, and
     * returns the plugin of the first value in map order. It returns null when no record exists.
     */
    public static String getGlobalPlugins(){
        Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("hies_diaesysparam","plugin",null);
        if (ObjectUtils.isNotEmpty(map)){
            Optional<DynamicObject> first = map.values().stream().findFirst();
            if (first.isPresent()){
                return first.get().getString("plugin");
            }
        }
        return null;
    }

    @ExcludeFromJacocoGeneratedReport
    public static void removeTaskKey(String taskId,String type){
        // A null or empty task id leaves the cache untouched.
        if (HRStringUtils.isEmpty(taskId)){
            return;
        }
        List<String> keys = new LinkedList<>();
        // Each task type owns five cache paths (status, processing, result, urls, ball) built by
        // MethodUtil.getTaskCachePath. A type that is neither EXPORT nor IMPORT leaves the list
        // empty, so nothing is removed.
        if (ImportCacheKeyType.EXPORT.equals(type)){
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.EXPORT,"status"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.EXPORT,"processing"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.EXPORT,"result"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.EXPORT,"urls"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.EXPORT,"ball"));
        }else if (ImportCacheKeyType.IMPORT.equals(type)){
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.IMPORT,"status"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.IMPORT,"processing"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.IMPORT,"result"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.IMPORT,"urls"));
            keys.add(MethodUtil.getTaskCachePath(taskId,ImportCacheKeyType.IMPORT,"ball"));
        }
        // All keys live in the "hies" application cache, and each is removed one at a time.
        IHRAppCache cache = HRAppCache.get("hies");
        keys.forEach(key ->{
            cache.remove(key);
        });
    }



    /**
     * 获取行政区划
     * bd_admindivision
     */
    public static Map<Long,String> getAllAdminDivision(){
        // Columns are then read by position in select order: 0=id, 1=fullname, 2=country.name.
        DynamicObjectCollection collection = new HRBaseServiceHelper("bd_admindivision").queryOriginalCollection("id,fullname,country.name", new QFilter[0]);
        // Each value is the country name, a "/", then the full name with "_" turned into "/".
        // Country "C" and fullname "P_Q" give "C/P/Q". A duplicate id keeps its first row.
        return collection.stream().collect(Collectors.toMap(dy->dy.getLong(0),dy->dy.getString(2)+"/"+dy.getString(1).replace("_","/"),(x1,x2) -> x1));
    }

    /**
     * 判断是否需要加载历史模型插件
     */
    public static boolean needLoadHisModelPlugin(String entityNumber){


        // The entity counts as history-model when it has both boid and iscurrentversion fields.
        // Failing that, it needs the plugin if any field is a history-model, position or admin-org
        // base data property, single or multi.
        Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType(entityNumber).getAllFields();
        boolean boid = allFields.containsKey("boid");
        boolean isCurrentVersion = allFields.containsKey("iscurrentversion");
        if (boid && isCurrentVersion){
            return true;
        }
        for (Map.Entry<String, IDataEntityProperty> entityPropertyEntry : allFields.entrySet()) {
            IDataEntityProperty value = entityPropertyEntry.getValue();

            if (    value instanceof  HisModelBasedataProp
                    || value instanceof MulHisModelBasedataProp
                    || value instanceof PositionFieldProp
                    || value instanceof MulPositionFieldProp
                    || value instanceof AdminOrgFieldProp
                    || value instanceof MulAdminOrgFieldProp ){
                return true;
            }
        }
        return false;
    }

    /**
     * Formats sourceDate with the fixed "yyyy-MM-dd HH:mm:ss" pattern, then parses that text back
     * through the DateTimeProp with the bill as context, and wraps the result as a Timestamp. prop
     * must be a DateTimeProp, and sourceDate must be a Date or Number, or DateFormat.format
     * throws. Null gives null.
     */
    @ExcludeFromJacocoGeneratedReport
    public static Timestamp tranImptDateTimeProp(Object sourceDate,IDataEntityProperty prop,DynamicObject bill) throws ParseException {
         if (sourceDate==null){return null;}
        DateTimeProp dateTimeProp = (DateTimeProp)prop;
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDate = format.format(sourceDate);
        Date date = dateTimeProp.parse(bill, formatDate);
        return new Timestamp(date.getTime());
    }
    /**
     * Works in the opposite direction: the property formats the date in the bill's context, and
     * the text is parsed with the fixed "yyyy-MM-dd HH:mm:ss" pattern. If the property's output
     * does not fit that pattern, ParseException is thrown. Null passes through.
     */
    public static Date tranExptDateTimeProp(Date sourceDate,DateTimeProp dateTimeProp,DynamicObject bill) throws ParseException {
        if (sourceDate==null){return sourceDate;}
        String formatDate = dateTimeProp.format(bill, sourceDate);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(formatDate);
    }

    /**
     * Returns entity number → (field number → template row) for the fields that are imported or
     * carry a default.
     */
    public static Map<String, Map<String, DynamicObject>> getTplFieldConfig(DynamicObject tpl) {
        DynamicObjectCollection templateEntry = tpl.getDynamicObjectCollection("tpltreeentryentity");
        Map<String, Map<String, DynamicObject>> entityFieldInfoMap = Maps.newHashMapWithExpectedSize(templateEntry.size());
        // Template tree rows are grouped by childentity. Within a group, the row with pid 0 names
        // the entity, and its fieldnumber becomes the outer key.
        Map<String,List<DynamicObject>> rowsByChildEntity = templateEntry.stream()
                .collect(Collectors.groupingBy(item -> item.getString("childentity"), Collectors.toList()));

        String entityNumber="";
        Iterator<Map.Entry<String, List<DynamicObject>>> iterator = rowsByChildEntity.entrySet().iterator();
        while (iterator.hasNext()){
            // One field map per group. It is stored by reference when the root row is met, so
            // field rows that come after the root still end up in the result. A group with no
            // pid-0 row is dropped with its fields.
            Map<String,DynamicObject> fieldSet=new LinkedHashMap<>();
            Map.Entry<String, List<DynamicObject>> next = iterator.next();
            for(DynamicObject row:next.getValue()){
                String attr = row.getString("fieldnumber");
                long pid = row.getLong("pid");

                // A child row is kept when isimport is set or defvalprop is not blank, which is
                // what this condition reduces to.
                if(pid!=0 && (row.getBoolean("isimport") || (!row.getBoolean("isimport") && HRStringUtils.isNotBlank(row.getString("defvalprop"))))){
                    fieldSet.put(attr,row);
                }else if(pid ==0){
                    entityNumber = attr;
                    entityFieldInfoMap.put(entityNumber,fieldSet);
                }
            }
        }
        return entityFieldInfoMap;
    }

    /**
     * Two localized instruction lines joined by the configured line separator.
     */
    public static String getTplInstruction(){

        StringBuilder builder = new StringBuilder(ResManager.loadKDString("1.请将鼠标移到标题行查看字段录入要求；",HiesCommonRes.HIESUtil_8.resId(),"hrmp-hies-common"));
        builder.append(getSysLineSeparator());
        builder.append(ResManager.loadKDString("2.带星号（*）的字段为必录字段。",HiesCommonRes.HIESUtil_9.resId(),"hrmp-hies-common"));
        return builder.toString();
    }

    /**
     * The same as getTplInstruction except for the second line: another resource id, with a
     * different closing punctuation mark.
     */
    public static String getTplInstruction2(){

        StringBuilder builder = new StringBuilder(ResManager.loadKDString("1.请将鼠标移到标题行查看字段录入要求；",HiesCommonRes.HIESUtil_8.resId(),"hrmp-hies-common"));
        builder.append(getSysLineSeparator());
        builder.append(ResManager.loadKDString("2.带星号（*）的字段为必录字段；",HiesCommonRes.HIESUtil_10.resId(),"hrmp-hies-common"));
        return builder.toString();
    }
    /**
     * 获取系统配置中的换行符，未配置时使用\r\n
     */
    public static String getSysLineSeparator(){
        // The value is read from the platform configuration under "line.separator". When it is
        // empty or missing, "\r\n" is used.
        String lineSeparator = ConfigurationUtil.getString("line.separator");
        if(HRStringUtils.isEmpty(lineSeparator)){
            lineSeparator="\r\n";
        }
        return lineSeparator;
    }

    /**
     * Queries at most 100000 rows from offset 0 and removes rows that repeat numberField. When
     * numberField is blank, "id" is added to the caller's selectFields set and duplicates are
     * judged by id. Rows whose key is empty are all kept.
     */
    public static DynamicObject[] selectDyns4QueryF7(String baseDataEntityNum, QFilter[] qFilters, Set<String> selectFields, String orderBys,String numberField,String logKey) {
        String distinctKey=numberField;
        if(HRStringUtils.isBlank(numberField)){
            selectFields.add("id");
            distinctKey="id";
        }
        LOGGER.info("selectDyns4QueryF7 start baseDataEntityNum:{} selectFields:{} numberField:{}",baseDataEntityNum,selectFields,numberField);

        try(DataSet resultDataSet = new HRBaseServiceHelper(baseDataEntityNum).queryMultiEntityDataSet(String.join(",", selectFields),qFilters, orderBys,true,0,MCConfigConstant.F7BD_QUERY_MAX_COUNT)){
            LOGGER.info("selectDyns4QueryF7 queryMultiEntityDataSet end");
            DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(resultDataSet, baseDataEntityNum);
            LOGGER.info("selectDyns4QueryF7 ORMUtil.toDynamicObjectCollection collection.size:{}",collection.size());
            String finalDistinctKey=distinctKey;

            DynamicObject[] dynamicObjects = collection.stream().filter(distinctByKey(dyn -> dyn.getString(finalDistinctKey))).toArray(DynamicObject[]::new);
            LOGGER.info("selectDyns4QueryF7 distinctByKey dynamicObjects.length:{} distinctKey:{}",dynamicObjects.length,distinctKey);

            return dynamicObjects;
        }
    }
    /**
     * The same as selectDyns4QueryF7 without logging, and capped at 5000 rows. It too adds "id" to
     * the caller's selectFields when numberField is blank.
     */
    public static DynamicObject[] selectDyns4QueryF7ByLimit(String baseDataEntityNum, QFilter[] qFilters, Set<String> selectFields, String orderBys,String numberField,String logKey) {
        String distinctKey=numberField;
        if(HRStringUtils.isBlank(numberField)){
            selectFields.add("id");
            distinctKey="id";
        }
        try(DataSet resultDataSet = new HRBaseServiceHelper(baseDataEntityNum).queryMultiEntityDataSet(String.join(",", selectFields), qFilters, orderBys,true,0,5000)){
            DynamicObjectCollection collection = ORMUtil.toDynamicObjectCollection(resultDataSet, baseDataEntityNum);
            String finalDistinctKey=distinctKey;
            return collection.stream().filter(distinctByKey(dyn -> dyn.getString(finalDistinctKey))).toArray(DynamicObject[]::new);
        }
    }

    /**
     * When isQueryProp is set, it queries through HRPersonUtil with the select fields filtered
     * against the query configuration. Otherwise it uses a plain dataset query, after removing
     * select fields the entity lacks. If either query throws, it retries by splitting the nested
     * filters of qFilters[0].
     */
    public static DataSet smartQueryF7(String baseDataEntityNum,Set<String> selectFields,QFilter[] qFilters,String orderBys,boolean isQueryProp,String logKey){
        DataSet resultDataSet=null;
        try{
            if(isQueryProp){
                // qFilters must hold at least one filter. Its nest count is only logged here.
                int size = qFilters[0].getNests(false).size();
                LOGGER.info(logKey+"_queryHrPersonF7_qFilters_size:{}",size);
                Set<String> collect = MethodUtil.filterNotExistFieldForQueryCfg(selectFields,baseDataEntityNum);
                LOGGER.info(logKey+"_smartQueryF7_filterNotExistFieldForQueryCfg_collect:{}",collect);
                resultDataSet=HRPersonUtil.queryHrPersonF7(baseDataEntityNum, collect, qFilters,orderBys);
            }else{
                Set<String> collect = MethodUtil.filterNotExistField(selectFields,baseDataEntityNum);
                LOGGER.info(logKey+"_smartQueryF7_filterNotExistField_collect:{}",collect);
                resultDataSet=new HRBaseServiceHelper(baseDataEntityNum).queryDataSet("ExistsValidator_validate()",String.join(",", collect),qFilters, orderBys);
            }
        }catch (Throwable e) {
            LOGGER.error("smartQueryF7_error.", e);

            // Rebuilds the filters as a flat list: the first entry copies the base condition of
            // qFilters[0] and ANDs it with the first nest, and every later nest becomes its own
            // entry.
            QFilter baseDataQf = qFilters[0];
            List<QFilter.QFilterNest> nests = baseDataQf.getNests(false);
            List<QFilter> tempList = new ArrayList<>(nests.size());
            QFilter firstQf = new QFilter(baseDataQf.getProperty(), baseDataQf.getCP(), baseDataQf.getValue());
            if (!nests.isEmpty()) {
                firstQf.and(nests.get(0).getFilter());
            }
            tempList.add(firstQf);
            AtomicInteger index=new AtomicInteger(0);
            nests.forEach(qFilterNest -> {
                if(index.get()>0){
                    tempList.add(qFilterNest.getFilter());
                }
                index.getAndIncrement();
            });
            LOGGER.info(logKey+"smartQueryF7_tempList.size="+tempList.size());
            // With fewer than 100 nests, splitting is not attempted and the original error is
            // rethrown to the caller.
            if(nests.size()<100){
                throw e;
            }
            // split the filters in two halves and query each part recursively
            List<List<QFilter>> averageAssignList = MethodUtil.averageAssign(tempList, 2);
            // Each group's filters are ORed into one filter that overwrites qFilters[0], which
            // changes the caller's array, and the group is queried recursively. A group that fails
            // again is split again. The partial results are combined with union.
            for (List<QFilter> list : averageAssignList) {
                QFilter newQFilter=null;
                for (QFilter qf : list) {
                    if(newQFilter==null){
                        newQFilter=qf;
                    }else{
                        newQFilter.or(qf);
                    }
                }
                qFilters[0]=newQFilter;
                LogUtil.printQfilters(qFilters,logKey+"_smartQueryF7_exception_qFilters");

                DataSet subDataSet = smartQueryF7(baseDataEntityNum, selectFields, qFilters, orderBys, isQueryProp,logKey);
                if(resultDataSet==null){
                    resultDataSet=subDataSet;
                }else{
                    resultDataSet=resultDataSet.union(subDataSet);
                }
            }

        }

        return resultDataSet;
    }
    /**
     * Only values ending in "^" are changed. They are cut to the text between "^en_US" and the
     * next "^", so "X^en_USName^" gives "Name". Any other value, or an empty one, is returned as
     * is.
     */
    public static String trimTplFieldEntitydescription(String entitydescription){
       if(HRStringUtils.isEmpty(entitydescription) || !entitydescription.endsWith("^")){
           return entitydescription;
       }
        return HRStringUtils.substringBetween(entitydescription,"^en_US","^");
    }

    /**
     * Returns a stateful filter that passes the first element for each key and rejects later ones.
     * Null or empty keys always pass. A fresh set is made on every call, so each predicate tracks
     * one stream.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> {
            Object o = keyExtractor.apply(t);
            if (ObjectUtils.isEmpty(o)){
                return true;
            }
            return seen.add(o);
        };
    }

    /**
     * Caches filters per key in the caller's map. A non-empty cached list is returned in place of
     * qFilterList, and a non-empty qFilterList is stored on first use. An empty list is never
     * stored, and a null map turns caching off.
     */
    public static List<QFilter> getLocalF7QfilterCached(String cacheKey,List<QFilter> qFilterList,Map<String, List<QFilter>> cacheMap ){
        if(cacheMap==null){return qFilterList;}

        List<QFilter> qFilters = cacheMap.get(cacheKey);
        if(ObjectUtils.isNotEmpty(qFilters)){
            return qFilters;
        }else if(ObjectUtils.isNotEmpty(qFilterList)){
            cacheMap.put(cacheKey,qFilterList);
            return qFilterList;
        }
        return qFilterList;
    }

    /**
     * Caches counts the same way: a cached value wins, only a positive count is stored, and zero
     * or a negative count is returned without being stored.
     */
    public static int getLocalF7CountCached(String cacheKey,int count,Map<String, Integer> cacheMap ){
        if(cacheMap==null){return count;}

        Integer countCached=cacheMap.get(cacheKey);
        if(ObjectUtils.isNotEmpty(countCached)){
            return countCached;
        }else if(count>0){
            cacheMap.put(cacheKey,count);
            return count;
        }
        return count;
    }


    /**
     * 判断模板是否需要加载历史版本单据插件
     */
    public static boolean needLoadHisModelMultiVersionPlugin(DynamicObject tpl){
        // Uses the template field configuration from getTplFieldConfig.
        if(tpl==null){return false;}
        Map<String, Map<String, DynamicObject>> tplFieldConfig = getTplFieldConfig(tpl);

        // The flags are shared by all entities, so bsed required in one history-model entity and
        // bsled required in another also give true.
        AtomicBoolean bsedFlag = new AtomicBoolean(false);
        AtomicBoolean bsledFlag = new AtomicBoolean(false);

        tplFieldConfig.forEach((entityId,value)-> {
            //是历史模型载入多版本插件
            boolean hisModelEntity = HisModelUtil.isHisModelEntity(entityId);
            // Entities that are not history-model entities are skipped, as decided by
            // HisModelUtil.isHisModelEntity.
            if(!hisModelEntity){return;}

            value.forEach((field,v)-> {
                boolean isMustInput = v.getBoolean("ismustinput");
             if("bsed".equals(field)&&isMustInput){
                 bsedFlag.set(true);
             }
             if("bsled".equals(field)&&isMustInput){
                 bsledFlag.set(true);
             }
            });
        });
            // True only when both bsed and bsled are marked must-input somewhere among the
            // history-model entities.
            return bsedFlag.get()&&bsledFlag.get();
    }

}
