/*
 * Static helpers for an HR import/export module, gathered in one stateless class. They read entity
 * and form metadata to describe fields: basedata main properties, selected reference attributes,
 * F7 list columns and sort orders, tips and template comments. They also lay out multi-level Excel
 * headers for entry grids, extract fields used by formulas, rebuild form views from cached JSON,
 * and reach into platform thread pools by reflection. Header layout is a chain: getEntryFields
 * collects header nodes, buildEntryFields groups them by parent and finds the depth, and
 * parseTableLayout assigns rows and columns. View recovery consumes what getRecoveryViewParams
 * produces.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.base.Joiner;
import com.google.common.collect.Maps;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RefEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.CheckboxGroupProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hr.metadata.prop.IQueryProp;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.metadata.form.BasedataFormAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.EntryFieldGroupAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.IFormController;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.threads.impl.ThreadPoolImpl;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.HiesCommonRes;
import kd.hr.hies.common.bo.MultiLevelHeaderBO;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Every member is static and the class keeps no mutable state of its own; the only shared objects
 * are the logger and two precompiled patterns.
 */
public class MethodUtil {
    private static final Log logger = LogFactory.getLog(MethodUtil.class);
    /**
     * Matches a whole img tag case-insensitively. Group 1
     * captures an optional opening quote. Group 2 captures the src value up to a known image
     * extension followed by a word boundary. Its character class stops at quotes, line breaks and
     * '>', but not at spaces, so an unquoted value can run into later attributes.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>", Pattern.CASE_INSENSITIVE);
    
    /**
     * Returns every image src found in the HTML, in document order, one entry per matching img
     * tag. A null argument fails inside Pattern.matcher.
     */
    @ExcludeFromJacocoGeneratedReport
    public static List<String> getImageSrcs(String htmlCode) {
        List<String> imageSrcList = new ArrayList();
        Matcher matcher = IMG_PATTERN.matcher(htmlCode);

        while(matcher.find()) {
            String quote = matcher.group(1);
            // Without a quote, group 2 can span several attributes. For example, src=a.png
            // title=b.gif gives "a.png title=b.gif", and splitting on whitespace keeps "a.png". A
            // quoted value is already bounded by the quote and is kept whole.
            String src = quote == null || quote.trim().length() == 0 ? matcher.group(2).split("\\s+")[0] : matcher.group(2);
            imageSrcList.add(src);
        }

        return imageSrcList;
    }

    /**
     * Builds the cache key for one task. For importType "imp", taskId "7" and type "progress" the
     * key is "hr_imp_task_7_progress".
     */
    public static String getTaskCachePath(String taskId,String importType,String type){
        // The concat chain on "_task_" runs before the leading '+', which does not change the
        // result. A null taskId or type throws from String.concat, while a null importType is
        // printed as "null".
        return "hr_" + importType + "_task_".concat(taskId).concat("_").concat(type);
    }

    /**
     * Key under which the template-upgrade flag of the given type is cached, e.g.
     * "hr_hies_tplUpgrade_" followed by the type.
     */
    public static String getUpgradeFlagCachePath(String type){
        return "hr_hies_tplUpgrade_" + type;
    }

    /**
     * 一级字段名称-》二级属性映射
     * 二级属性-》key属性名 *name属性名 *number编码名
     */
    public static Map<String, Map<String, Object>> getEntityBdMainProp(String entityId){
        // Result maps each field name to the property-name map of the entity it references. Plain
        // fields are left out, so callers can test membership to know whether a field is a
        // reference.
        Map<String, Map<String, Object>> fieldMap = Maps.newHashMapWithExpectedSize(16);
        MainEntityType mainType  = EntityMetadataCache.getDataEntityType(entityId);
        // getAllEntities covers the main entity and its entries, so entry fields are collected
        // into the same flat map as header fields.
        for (Entry<String, EntityType> entry:mainType.getAllEntities().entrySet()){
            entry.getValue().getFields().values().forEach(fldProperty->{
                        Map<String, Object> bdMainProp = null;
                        // The query-prop test comes first, so a field that is both a query prop
                        // and a basedata field gets the HR person column map rather than a
                        // metadata lookup.
                        if (fldProperty instanceof IQueryProp){
                            bdMainProp = HRPersonUtil.getHRPersonColumnId();
                        }else if (fldProperty instanceof IBasedataField && !(fldProperty instanceof FlexProp)){
                            // Flex fields were excluded by the condition above, so the complex
                            // type here is cast to a basedata entity type.
                            BasedataEntityType type  = (BasedataEntityType) ((IBasedataField) fldProperty).getComplexType();
                            bdMainProp = getBdMainProp(type.getName());
                        }
                        if (bdMainProp!=null){
                            // Keys are bare field names. If two entities have a field with the
                            // same name, the one visited last overwrites the earlier entry.
                            fieldMap.put(fldProperty.getName(),bdMainProp);
                        }
                    });

        }
        return fieldMap;
    }

    /**
     *
     * 基础资料属性
     * key 属性名 ，name 属性名，number编码名
     */
    public static Map<String, Object> getBdMainProp(String bdId){
        // Keys used by callers are "name", "number", "id", "status", "enable" and "masterid". A
        // bill only gets "number", and any other entity type or an empty id gives an empty map.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        if(StringUtils.isEmpty(bdId)){
            return map;
        }
        // Goes through MetadataServiceHelper, unlike getEntityBdMainProp, which reads
        // EntityMetadataCache directly.
        MainEntityType bd = MetadataServiceHelper.getDataEntityType(bdId);
        if(bd instanceof BasedataEntityType){
            BasedataEntityType type = (BasedataEntityType)bd;
            map.put("name", type.getNameProperty());
            map.put("number", type.getNumberProperty());
            map.put("id", type.getPrimaryKey());
            map.put("status",type.getBillStatus());
            map.put("enable", type.getForbidStatus());
            map.put("masterid",type.getMasteridPropName());

            // When the type declares no forbid-status property, the property literally named
            // "enable" is used instead. It must be a bill-status property backed by a database
            // column, meaning it has a non-empty alias.
            if(StringUtils.isEmpty(type.getForbidStatus())){
                IDataEntityProperty enablePro = type.getProperties().get("enable");
                if(enablePro instanceof BillStatusProp){
                    if(StringUtils.isNotEmpty(enablePro.getAlias())){
                        map.put("enable", "enable");
                    }
                }
            }
            return map;
        }

        // For bills, the bill-number property stands in for "number"; name and the other keys stay
        // absent, so callers get null for them.
        if(bd instanceof BillEntityType){
            BillEntityType  type = (BillEntityType)bd;
            map.put("number",type.getBillNo());
            return map;
        }

        // Neither basedata nor bill: the map is still empty at this point.
        return map;
    }

    /**
     * 编码、名称字段的显示名称
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getBdNumberNameText(IDataEntityProperty property){
        // The property must implement IBasedataField, otherwise this cast throws
        // ClassCastException.
        String bdId = ((IBasedataField)property).getComplexType().getName();
        Map<String, Object> bdMainProp = getBdMainProp(bdId);
        String number = (String)bdMainProp.get("number");
        String name = (String)bdMainProp.get("name");

        String nameDisplayName = StringUtils.getEmpty();
        String numberDisplayName = StringUtils.getEmpty();
        DataEntityPropertyCollection baseProperties = ((IBasedataField) property).getComplexType().getProperties();
        IDataEntityProperty numberProperty = baseProperties.get(number);
        // Query props (HR person fields) take their column captions from HRPersonUtil and ignore
        // the metadata lookups. Other fields use the display name of the basedata's number and
        // name properties, and stay empty when the property is missing.
        if(property instanceof IQueryProp){
            numberDisplayName = HRPersonUtil.getHRPersonColumnName(((IQueryProp) property).getBaseEntityId()).get("number");
        }else if(Objects.nonNull(numberProperty)){
            numberDisplayName = numberProperty.getDisplayName().getLocaleValue();
        }
        IDataEntityProperty nameProperty = baseProperties.get(name);
        if(property instanceof IQueryProp){
            nameDisplayName = HRPersonUtil.getHRPersonColumnName(((IQueryProp) property).getBaseEntityId()).get("name");

        }else if(Objects.nonNull(nameProperty)){
            nameDisplayName = nameProperty.getDisplayName().getLocaleValue();
        }

        // Always returns both keys, with empty strings when no caption was found.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("number", numberDisplayName);
        map.put("name", nameDisplayName);
        return map;
    }

    /**
     * 编码、名称字段的显示名称
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getBdNumberNameText(MainEntityType baseEntityType){
        // Precondition: the type is a BasedataEntityType whose name and number properties both
        // exist among its fields. Otherwise the cast or the getDisplayName call fails.
        BasedataEntityType type = (BasedataEntityType) baseEntityType;
        Map<String, IDataEntityProperty> allFields = baseEntityType.getAllFields();
        // Captions come from getLocaleValue, so they follow the current request language.
        String nameDisplayName =  allFields.get(type.getNameProperty()).getDisplayName().getLocaleValue();
        String numberDisplayName =  allFields.get(type.getNumberProperty()).getDisplayName().getLocaleValue();
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        map.put("number", numberDisplayName);
        map.put("name", nameDisplayName);
        return map;
    }

    public static Map<String, Set<String>> getAllRefBdSelectedAtrr(String mainEntityId){
        // Maps each basedata field, on the header or in a first-level entry, to the set of extra
        // attributes selected on its reference type. Fields without a selection are left out.
        Map<String, Set<String>> map = Maps.newHashMapWithExpectedSize(16);
        MainEntityType entityType =  MetadataServiceHelper.getDataEntityType(mainEntityId);
        DataEntityPropertyCollection properties = entityType.getProperties();
        // getProperties lists only the direct properties of the main type. Entries are reached
        // through their EntryProp below, and only one level deep.
        properties.forEach( prop->{
            if (prop instanceof IBasedataField){
                String bdSelectedAttrStr = getBdSelectedAttrStr(prop);
                if (StringUtils.isNotEmpty(bdSelectedAttrStr)){
                    map.put(prop.getName(), Arrays.stream(bdSelectedAttrStr.split(",")).collect(Collectors.toSet()));
                }
            }else if (prop instanceof EntryProp){
                // The entry's item type holds the entry-row fields. Their names go into the same
                // map as header fields, so a duplicate name overwrites.
                EntryProp entryProp = (EntryProp) prop;
                DynamicObjectType dynamicCollectionItemPropertyType = entryProp.getDynamicCollectionItemPropertyType();
                dynamicCollectionItemPropertyType.getProperties().forEach( entryFieldProp->{
                    if (entryFieldProp instanceof IBasedataField){
                        String bdSelectedAttrStr = getBdSelectedAttrStr(entryFieldProp);
                        if (StringUtils.isNotEmpty(bdSelectedAttrStr)){
                            map.put(entryFieldProp.getName(), Arrays.stream(bdSelectedAttrStr.split(",")).collect(Collectors.toSet()));
                        }
                    }
                });
            }
        });
        return map;
    }

    /**
     * Returns the comma-separated attribute list embedded in a basedata property's reference type
     * name, or "" for every other property kind.
     */
    private static String getBdSelectedAttrStr(IDataEntityProperty prop){
        if (prop instanceof BasedataProp && !(prop instanceof FlexProp)){
            BasedataProp bdpro = (BasedataProp) prop;
            DynamicObjectType dynamicComplexPropertyType = bdpro.getDynamicComplexPropertyType();
            RefEntityType ref = (RefEntityType) dynamicComplexPropertyType;
            String extendName = ref.getExtendName();
            // The base entity id and the brackets are removed from the extend name. For example
            // "bos_org[number,name]" with base id "bos_org" becomes "number,name". An extend name
            // with no bracketed part gives "".
            return extendName.replace(bdpro.getBaseEntityId(), "").replace("[","").replace("]", "");
        }
        return "";
    }


    /**
     * 获取view对象并注册监听
     */
    public static IFormView initFormView(String pageId){
        // The session is flagged as serving the request thread before the view is fetched, and the
        // controller's listeners are registered so plugins receive events. The page must already
        // exist in the current session.
        SessionManager.getCurrent().setRequestThread(true);
        IFormView view =  SessionManager.getCurrent().getView(pageId);
        IFormController srv = view.getService(IFormController.class);
        srv.registerListener();
        return view;
    }

    /**
     * 恢复view对象,没有绑定插件
     */
    public static IFormView getViewNoPlugin(String pageId){
        // Fetches the same page without plugins, so no plugin listener runs for calls made on the
        // returned view.
        return SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    /**
     * sourceRc must be a RequestContext, usually captured on the calling thread, otherwise the
     * cast throws. Its trace and request ids are copied into this thread's context, which is then
     * bound so later logging carries the caller's ids.
     */
    public static void syncRequestTraceId(Object sourceRc){
        RequestContext.get().setTraceId(((RequestContext)sourceRc).getTraceId());
        RequestContext.get().setRequestId(((RequestContext)sourceRc).getRequestId());
        RequestContextThreadBinder.bind(RequestContext.get());
    }

    /**
     * 获取恢复view的参数，恢复view的方法
     * {@link MethodUtil#recoveryView(String, Map)}
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, Object> getRecoveryViewParams(String pageId){
        // Produces the two inputs recoveryView needs. "cacheMap" is the JSON of every page-cache
        // entry and "pageJson" is the JSON of the page cache object itself. Both are strings, so
        // the caller must parse cacheMap back into a Map before calling recoveryView.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        IPageCache pageCache = SessionManager.getCurrent().getPageCache(pageId);
        map.put("cacheMap", JSONObject.toJSONString(pageCache.getAll()));
        map.put("pageJson", JSONObject.toJSONString(pageCache));
        return map;
    }

    /**
     * 恢复view
     */
    @ExcludeFromJacocoGeneratedReport
    public static IFormView recoveryView(String pageJson, Map<String, String> cacheMap){
        // Rebuilds the page cache from its JSON and puts the saved entries back into it. The
        // FormShowParameter is read from those entries, so the cacheMap must contain an entry
        // keyed by the simple class name "FormShowParameter", or fromJsonString gets null.
        PageCache newcache=JSONObject.parseObject(pageJson,PageCache.class);
        // The entries have to be restored before the parameter is read from getAll.
        newcache.put(cacheMap);
        Map<String, String> all = newcache.getAll();
        String parameter = all.get(FormShowParameter.class.getSimpleName());
        FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
        // endInit finishes the parameter before createView, and the restored cache is added as a
        // service before initialize, so the new view starts from the saved page state.
        formShowParameter.endInit();
        IFormView view = formShowParameter.createView();
        view.addService(IPageCache.class,newcache);
        view.initialize(formShowParameter);
        return view;
    }

    /**
     * Releases the view's page through a new FormController. Any Throwable is logged and turned
     * into false, so callers only see success or failure.
     */
    @ExcludeFromJacocoGeneratedReport
    public static boolean releaseView(IFormView view){
        try{
            FormController controller = new FormController(view);
            controller.release(null);
            return true;
        }catch (Throwable e){
            logger.error(e);
            return false;
        }
    }

    /**
     * 立刻关闭线程池
     */
    @ExcludeFromJacocoGeneratedReport
    public static void shutdownNowThreadPool(ThreadPool pool) throws NoSuchFieldException, IllegalAccessException {
        // A null pool is ignored. Otherwise the pool must be a ThreadPoolImpl with a declared
        // field named "es", or a cast or reflection exception reaches the caller.
        if(pool == null){
            return;
        }
        ThreadPoolImpl impl = (ThreadPoolImpl)pool;
        Field field = impl.getClass().getDeclaredField("es");
        ReflectionUtils.makeAccessible(field);
        ExecutorService executor = (ExecutorService)field.get(impl);
        // shutdownNow interrupts running tasks and returns the queued ones, which are dropped
        // here.
        executor.shutdownNow();
    }

    /**
     * 平均拆分集合
     */
    public static <T>  List<List<T>> averageAssign(List<T> source, int n){
        // Splits source into exactly n consecutive sublists whose sizes differ by at most one,
        // with the larger ones first. For size 10 and n 3, remainder 1 and quotient 3 give ranges
        // [0,4), [4,7) and [7,10). n must be positive, or the modulo throws ArithmeticException.
        List<List<T>> result = new LinkedList<>();
        int remainder = source.size() % n;  //(先计算出余数)
        int number = source.size() / n;  //然后是商
        int offset = 0;//偏移量
        // offset counts how many earlier slices took an extra element, which shifts every later
        // start. With size 2 and n 3 the quotient is 0, so the result is [0,1), [1,2) and an empty
        // [2,2).
        for (int i = 0; i < n; i++) {
            List<T> value;
            if (remainder > 0) {
                // subList returns views over source, so later structural changes to source
                // invalidate the returned lists.
                value = source.subList(i * number + offset, (i + 1) * number + offset + 1);
                remainder--;
                offset++;
            } else {
                value = source.subList(i * number + offset, (i + 1) * number + offset);
            }
            result.add(value);
        }
        return result;
    }

    /**
     * 通过反射获取指定名称线程池的ThreadPoolExecutor
     */
    private static ThreadPoolExecutor getThreadPoolExecutor(String name){
        // Reaches the java.util.concurrent executor behind a named platform pool by three
        // reflective reads: the pools map in ThreadPools, the "es" field of the pool, then
        // "delegateService" on that executor. Any failure along the chain is logged and turns into
        // null.
        try {
            //获取静态属性，可直接传null,静态方法也忽略对象
            Field poolMap = ThreadPools.class.getDeclaredField("poolMap");
            ReflectionUtils.makeAccessible(poolMap);
            // The field is static, so the new ThreadPools instance only serves as the receiver
            // argument. ThreadPools must have an accessible no-argument constructor, or this
            // throws and the method returns null.
            Map<String, ThreadPool> pools = (Map<String, ThreadPool>) poolMap.get(ThreadPools.class.newInstance());
            ThreadPoolImpl pool = (ThreadPoolImpl)pools.get(name);
            // An unknown pool name yields null without logging anything.
            if(pool == null){
                return  null;
            }
            //获取对象的属性
            Field esField = pool.getClass().getDeclaredField("es");
            ReflectionUtils.makeAccessible(esField);
            ExecutorService executorService = (ExecutorService) esField.get(pool);
            // getDeclaredField looks only at the runtime class of the executor, so a wrapper that
            // does not declare "delegateService" itself throws and ends in the catch below.
            Field delegateField = executorService.getClass().getDeclaredField("delegateService");
            ReflectionUtils.makeAccessible(delegateField);
            return (ThreadPoolExecutor) delegateField.get(executorService);
        }catch (Throwable e){
            logger.error(e);
        }
        return null;
    }

    /**
     *  获取key的线程池信息
     */
    public static Map<String, Integer> getThreadPoolKeyInfo(String name){
        // Returns "queue" (tasks waiting) and "activeCount" (threads running tasks) for the named
        // pool, or an empty map when the executor cannot be reached.
        Map<String, Integer> map = Maps.newHashMapWithExpectedSize(2);

        ThreadPoolExecutor pool = getThreadPoolExecutor(name);
        if(pool == null){
            return map;
        }
        // Both values are snapshots taken one after another, so they may not describe the same
        // instant.
        map.put("queue", pool.getQueue().size());
        map.put("activeCount", pool.getActiveCount());

        return map;
    }


    /**
     * 获取路由所配置的appid
     */
    public static String getRouteAppId(String serviceAppId){
        // Calls are routed to the "imp-exp" app whenever it is deployed. Otherwise the caller's
        // own service app id is used unchanged.
        String routeAppId = serviceAppId;
        if(ServiceLookup.hasDeployedAppId("imp-exp")){
            routeAppId = "imp-exp";
        }
        return routeAppId;
    }

    /**
     * 反转
     */
    public static LinkedHashMap<String,String> reversalMap(Map<String, String> sourceMap){
        // Result order follows sourceMap's iteration order. Duplicate values collapse: {a=x, b=x}
        // becomes {x=b}, where the last key wins and the entry keeps the position where x first
        // appeared.
        LinkedHashMap<String,String> entitySheetMap = Maps.newLinkedHashMapWithExpectedSize(sourceMap.size());
        Iterator<Entry<String, String>> iterator = sourceMap.entrySet().iterator();
        while (iterator.hasNext()){
            Entry<String, String> next = iterator.next();
            // A null value in sourceMap becomes a null key, which LinkedHashMap accepts.
            entitySheetMap.put(next.getValue(),next.getKey());
        }
        return entitySheetMap;
    }



    /**
     * 获取导入导出模板下所有的实体number
     * @param tpl 导入导出模板
     */
    public static List<String> getTplAllEntitys(DynamicObject tpl){
        // The main entity comes first, followed by each related entity in row order. Duplicates
        // are kept, and a null template gives an empty list.
        List<String> list = new LinkedList<>();
        if(tpl == null){
            return list;
        }
        // Ids are read through dotted paths into the template's reference fields.
        String mainid = tpl.getString("entity.id");
        list.add(mainid);
        DynamicObjectCollection entityrelation = tpl.getDynamicObjectCollection("entityrelation");
        for(DynamicObject child : entityrelation){
            String childId = child.getString("rentity.id");
            list.add(childId);
        }
        return list;
    }

    /**
     * cpu、堆栈占用
     */
    public static Map<String, String> samplingCpuMem(){
        // Samples machine and process figures into two strings, "memory" like "us:8192M,uh:512M"
        // and "cpu" like "s:35%,p:12%". The cast relies on the com.sun.management extension being
        // available in the running JVM.
        Map<String, String> map = Maps.newHashMapWithExpectedSize(2);
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();

        //已使用物理内存
        long usedPhysicalMemorySize = operatingSystemMXBean.getTotalPhysicalMemorySize() - operatingSystemMXBean.getFreePhysicalMemorySize();

        StringBuilder builder = new StringBuilder();
        // Used physical memory is total minus free, converted from bytes to MiB by integer
        // division, so anything under 1 MiB shows as 0.
        builder.append("us:").append(usedPhysicalMemorySize / 1024 / 1024);
        builder.append("M").append(",uh:");
        // Heap figure is what is currently used, not what is committed or the maximum.
        builder.append(heapMemoryUsage.getUsed() / 1024 / 1024).append("M");
        map.put("memory", builder.toString());


        //系统cpu
        double systemCpuLoad = operatingSystemMXBean.getSystemCpuLoad();
        //进程cpu
        double processCpuLoad = operatingSystemMXBean.getProcessCpuLoad();

        StringBuilder cpuBuilder = new StringBuilder();
        //保留整数
        cpuBuilder.append("s:").append(String.format("%.0f",systemCpuLoad * 100));
        // Loads are fractions from 0 to 1, multiplied by 100 and printed with no decimals. For
        // example 0.354 becomes "35".
        cpuBuilder.append("%,p:").append(String.format("%.0f",processCpuLoad * 100));
        cpuBuilder.append("%");
        map.put("cpu", cpuBuilder.toString());

        return map;
    }

    /**
     * 日志打印jvm的配置内存
     */
    public static  String getMemoryConfig(){
        // Builds one log line with the machine's total physical memory and the JVM's maximum heap,
        // both in MiB by integer division, e.g.
        // "totalPhysicalMemorySize:16384M,heapMemoryMaxSize:4096M".
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();

        OperatingSystemMXBean operatingSystemMXBean = (OperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
        //总内存
        long totalPhysicalMemorySize = operatingSystemMXBean.getTotalPhysicalMemorySize();

        StringBuilder builder = new StringBuilder();
        builder.append("totalPhysicalMemorySize:").append(totalPhysicalMemorySize / 1024 / 1024);
        builder.append("M,heapMemoryMaxSize:").append( heapMemoryUsage.getMax() /1024/1024);
        builder.append("M");
        return builder.toString();
    }

    /**
     * 根据源单据id，获取数据初始化的过滤条件
     */
    public static QFilter getDataInitQFilter(String billFormId){
        // Looks only at the three data-initialisation fields. All other fields are skipped, and
        // the result depends on which of the three is met first in the field map's iteration
        // order.
        Map<String, IDataEntityProperty> allFields = MetadataServiceHelper.getDataEntityType(billFormId).getAllFields();
        for(IDataEntityProperty toPro : allFields.values()){
            if(!HRStringUtils.equals(toPro.getName(), "initdatasource") && !HRStringUtils.equals(toPro.getName(),"initstatus")
                    && !HRStringUtils.equals(toPro.getName(), "initbatch")){
                continue;
            }

            // If one of the three is met without a database column (empty alias) before initstatus
            // is reached, the scan stops with no filter.
            if(HRStringUtils.isEmpty(toPro.getAlias())){
                return null;
            }
            // The returned filter keeps records whose initstatus equals "2". Having initdatasource
            // or initbatch alone with an alias is not enough; the result is null when initstatus
            // is absent.
            if(HRStringUtils.equals(toPro.getName(),"initstatus")){
                return new QFilter("initstatus", "=", "2");
            }
        }

        return null;
    }

    /**
     * 虚拟进度
     */
    @ExcludeFromJacocoGeneratedReport
    public static  Map<String, Integer> getVirtualProcess(int trueProgress, int trueTimeRemaining, float finishedBillCount, int totalBillCount){
        // Results never go below 90 percent progress or above 3000 for remaining time. For example
        // progress 40 gives 90, progress 95 stays 95, and remaining 5000 gives 3000.
        Map<String, Integer> result = Maps.newHashMapWithExpectedSize(4);
        result.put("progress", (trueProgress >= 90 ? trueProgress : 90));

        result.put("timeRemaining",(trueTimeRemaining < 3000 ? trueTimeRemaining: 3000));
        // The finished count is only set when both counts are positive. It is raised to 90 percent
        // of the total: with 200 bills and 150 finished it becomes 180, and 190 finished stays
        // 190. The float is truncated to int.
        if(finishedBillCount > 0 && totalBillCount > 0){
            float virtualFinishedBillCount = totalBillCount * 0.9f;
            result.put("finishedBillCount", finishedBillCount >= virtualFinishedBillCount  ? (int)finishedBillCount : (int)virtualFinishedBillCount);
        }

        return  result;
    }

    /**
     * 基础资料字段映射关系
     */
    public static  Map<String, Map<String, Map<String, Object>>> initEntityF7MainPropName(DynamicObject tpl){
        // tpl must not be null. An empty main entity id returns an empty map before the relation
        // rows are read.
        String mainid = tpl.getString("entity.id");
        if(StringUtils.isEmpty(mainid)){
            return Maps.newHashMapWithExpectedSize(1);
        }

        DynamicObjectCollection entityrelation = tpl.getDynamicObjectCollection("entityrelation");
        // Outer keys are entity ids (main plus each related entity), each mapped to
        // getEntityBdMainProp of that entity.
        Map<String, Map<String, Map<String, Object>>> map = Maps.newHashMapWithExpectedSize(entityrelation.size() + 1);
        map.put(mainid, MethodUtil.getEntityBdMainProp(mainid));

        for(DynamicObject child : entityrelation){
            String childId = child.getString("rentity.id");
            // A related entity listed twice is computed again and overwrites its earlier,
            // identical entry.
            map.put(childId, MethodUtil.getEntityBdMainProp(childId));
        }
        return map;
    }

    /**
     * 一级key
     */
    public static String getLevelOneKey(String key){
        // Returns the text before the first dot, e.g. "org.number.name" gives "org". When
        // splitting yields nothing, for example on null, the input is logged and returned
        // unchanged.
        String[] split = StringUtils.split(key, true, new char[]{'.'});
        if(split == null || split.length == 0){
            logger.info("MethodUtil.getLevelOneKey_null:{}", key);
            return key;
        }
        return split[0];
    }
    /**
     * 最后一个key
     */
    @ExcludeFromJacocoGeneratedReport
    public static String getLastKey(String key){
        // Returns the text after the last dot, e.g. "org.number" gives "number". There is no empty
        // check here, so a split that yields no parts throws.
        String[] split = StringUtils.split(key, true, new char[]{'.'});
        return split[split.length - 1];
    }

    /**
     * 过滤掉实体没有的字段
     */
    @ExcludeFromJacocoGeneratedReport
    public static Set<String> filterNotExistField(Set<String> selectFields, String baseDataEntityNum){
        // Keeps only the dotted paths that canAddField resolves against the basedata's metadata.
        // Each path starts with a fresh counter at segment 0, and the input set is not modified.
        MainEntityType mainType  = MetadataServiceHelper.getDataEntityType(baseDataEntityNum);
        Set<String> newSelectFields = new HashSet<>(selectFields.size());
        selectFields.forEach(field->{
            String[] split = HRStringUtils.split(field,true, new char[]{'.'});
            // A new AtomicInteger per path matters because canAddField advances it while it
            // recurses.
            if(canAddField(split, mainType, new AtomicInteger(0))){
                newSelectFields.add(field);
            }
        });
        return newSelectFields;
    }

    /**
     *  过滤掉实体没有的字段，查询方案
     */
    public static Set<String> filterNotExistFieldForQueryCfg(Set<String> selectFields, String baseDataEntityNum){
        // Only aliases the query entity actually exposes as select fields survive, and "id" and
        // "createtime" are always added to the result.
        QueryEntityType mainType  = (QueryEntityType)MetadataServiceHelper.getDataEntityType(baseDataEntityNum);
        Set<String> allSelectFields = new HashSet<>(mainType.getSelectFields().size());
        // The query type's select fields are compared by alias, so callers must pass alias names
        // rather than property paths.
        mainType.getSelectFields().forEach(field->allSelectFields.add(field.getAlias()));

        Set<String> newSelectFields = new HashSet<>(selectFields.size());
        selectFields.forEach(field->{
            if (allSelectFields.contains(field)){
                newSelectFields.add(field);
            }
        });
        newSelectFields.add("id");
        newSelectFields.add("createtime");

        // For these four query entities two extra adminorg entries go into the caller's
        // selectFields set, not into the returned set.
        if("hrpi_assignmentf7query".equalsIgnoreCase(baseDataEntityNum)||"hrpi_empposf7query".equalsIgnoreCase(baseDataEntityNum)  || "hsbs_assignmentquery".equalsIgnoreCase(baseDataEntityNum)
                ||"hsbs_empposf7query".equalsIgnoreCase(baseDataEntityNum) ){
            selectFields.add("adminorg.id");
            selectFields.add("adminorg");
        }
        return newSelectFields;
    }

    /**
     * 递归查询判断字段属性是否存在
     */
    private static boolean canAddField(String[] split,EntityType mainType, AtomicInteger count){
        // Walks a dotted path one segment per level, with count shared across the recursion as the
        // index of the current segment. Running past the last segment means every segment
        // resolved, so the path is accepted.
        if(count.get() >= split.length){
            return true;
        }
        // indexStr is the segment looked up in the current type.
        String indexStr =  split[count.get()];
        // A segment named "fbasedataid" is accepted outright when the path also ends with it.
        // Otherwise the segment after it is looked up in the current type, without count moving
        // past it.
        if("fbasedataid".equalsIgnoreCase(indexStr)){
            if("fbasedataid".equalsIgnoreCase(split[split.length - 1])){
                return true;
            }
            indexStr = split[count .get()+ 1];
        }
        // The alias check that follows treats a property with no database column the same as a
        // missing one, except for entries.
        IDataEntityProperty property = mainType.getProperties().get(indexStr);
        //属性不存在，或者属性已经弃用了
        if(property == null || StringUtils.isNotEmpty(property.getAlias()) == false){
            // Only an entry prop with an empty alias reaches this branch. The walk advances into
            // the entry type, found by the same name, which needs mainType to be a MainEntityType.
            if(property instanceof EntryProp){
                count.getAndIncrement();
                // For example "entry1.amount" goes from the main type into entry1's type and then
                // checks amount there.
                EntityType entryType  = ((MainEntityType)mainType).getAllEntities().get(indexStr);
                return canAddField(split, entryType, count);
            }
            return false;
        }else {
            //若是基础资料，进入继续判断下一个属性是否存在
            if(property instanceof IBasedataField){
                // A basedata field continues into its referenced type. For "org.number", org leads
                // into the org basedata type, where number is checked.
                BasedataEntityType bdtype = (BasedataEntityType)((IBasedataField)property).getComplexType();
                count.getAndIncrement();
                return canAddField(split,bdtype, count);
            }
        }
        // Any other existing field ends the walk as accepted, ignoring the remaining segments.
        // "name.anything" passes as long as name exists with a column.
        return true;
    }


    /**
     * 判断sheet页的名称是否重复，若重复，循环判断
     */
    public static String checkSheetRepeatName(String sourceName, String newName, int index,SXSSFWorkbook wb){
        // The index is bumped before the check, so the first suffix tried is one more than the
        // value passed in.
        index += 1;
        SXSSFSheet sheet = wb.getSheet(newName);
        // Recurses until the workbook has no sheet with that name. Starting from "Sheet" with
        // index 0 while "Sheet" and "Sheet(1)" exist, it tries "Sheet(1)" and then returns
        // "Sheet(2)".
        if(sheet != null){
            newName = sourceName + "(" + index + ")";
            return checkSheetRepeatName(sourceName, newName,index, wb);
        }else {
            return newName;
        }
    }

    /**
     * 数组转集合
     */
    public static <E> List<E> arrayToList(E[] arrays) {
        // Null or zero-length arrays give an empty ArrayList. Otherwise the result is a new
        // ArrayList holding the same element references.
        if (ObjectUtils.isEmpty(arrays)){
            return new ArrayList<>(0);
        }
        // Sized to the array length up front, so adding the elements never resizes it.
        List<E> transferredList = new ArrayList<>(arrays.length);
        Arrays.stream(arrays).forEach(arr -> transferredList.add(arr));
        return transferredList;
    }

    /**
     * 获取64位hashcode
     */
    public static long get64BitHash(String input) {
        try {
            // 使用SHA-256生成哈希值
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes uses the platform default charset, so the same text can hash differently on
            // JVMs with different defaults.
            byte[] hashBytes = md.digest(input.getBytes());

            // 取前8个字节转换为 long 类型
            byte[] firstEightBytes = new byte[8];
            System.arraycopy(hashBytes, 0, firstEightBytes, 0, 8);

            // The first 8 of the 32 digest bytes are read big-endian. The result uses all 64 bits,
            // so as a Java long it is negative when the top bit is set.
            return toUnsignedLong(firstEightBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 将字节数组转换为无符号的 long 值
     */
    private static long toUnsignedLong(byte[] bytes) {
        // Folds 8 bytes into one long, most significant first. Bytes 01 02 03 04 05 06 07 08 give
        // 0x0102030405060708.
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending over the bits already
            // shifted in.
            value <<= 8;
            value |= (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 查询F7有序的字段 fieldKey，fieldName
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getSortF7fields(String baseDataId) {
        //最终结果
        Map<String,String> sortF7fields = new LinkedHashMap<>();
        //通过meta查询的f7字段
        Map<String,String> metaF7fields = new LinkedHashMap<>(16);

        // Builds an ordered map from F7 list column field path to column caption, with the name
        // and number columns placed first, followed by every other lookup-visible, database-backed
        // column in layout order.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataId);
        Map<String, IDataEntityProperty> allFields = type.getAllFields();
        //花名册特殊处理
        if(HRPersonUtil.isHRPersonEntity(baseDataId)) {
            // HR person entities read their columns from a dedicated query list form instead of
            // the basedata form's list.
            String listkey = HRPersonUtil.getHRPersonQueryListKey(baseDataId);
            String entityId = MetadataDao.getIdByNumber(listkey, MetaCategory.Form);
            FormMetadata metadata = (FormMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
            // Only list columns whose visibility list contains "lookup" are kept, and only when
            // the first segment of their path is a field of the entity.
            metadata.getItems().forEach(item-> {
                if (item instanceof ListColumnAp) {
                    ListColumnAp listColumnAp = (ListColumnAp) item;
                    String listFieldId = listColumnAp.getListFieldId();
                    // Sequence, photo and person-name columns never appear in the result.
                    if ("fseq".equals(listFieldId) || "employee.headsculpture".equals(listFieldId) || "employee.name".equals(listFieldId)){
                        //排除员工照片、员工姓名、序号
                        return;
                    }
                    String visibles = listColumnAp.getVisible();
                    if (!StringUtils.isBlank(visibles) && Arrays.asList(visibles.split(",")).contains("lookup")) {
                        IDataEntityProperty property = allFields.get(getLevelOneKey(listFieldId));
                        if(!ObjectUtils.isEmpty(property) ) {
                            metaF7fields.put(listFieldId, listColumnAp.getName().getLocaleValue());
                        }
                    }
                }
            });
            // The source fields for name and number come from HRPersonUtil and are put in front
            // with HRPersonUtil's captions.
            Map<String, String> propMap = HRPersonUtil.getHRPersonQuerySourceField(baseDataId);
            Map<String, String> hrPersonColumnName = HRPersonUtil.getHRPersonColumnName(baseDataId);
            String nameQueryField = propMap.get("name");
            String numberQueryField = propMap.get("number");
            sortF7fields.put(nameQueryField,hrPersonColumnName.get("name"));
            sortF7fields.put(numberQueryField,hrPersonColumnName.get("number"));
            // They are then removed from the collected columns, so putAll below does not bring
            // them back at their layout position.
            metaF7fields.entrySet().removeIf(item->{
                return item.getKey().equals(nameQueryField) || item.getKey().equals(numberQueryField);
            });
            sortF7fields.putAll(metaF7fields);
            return sortF7fields;

        }
        // Ordinary basedata: the entity's runtime form metadata is read, and the list form
        // attached to each BasedataFormAp supplies the columns.
        String entityId = MetadataDao.getIdByNumber(baseDataId, MetaCategory.Form);
        FormMetadata metadata = (FormMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        metadata.getItems().forEach(item-> {
            if (item instanceof BasedataFormAp) {
                BasedataFormAp basedataFormAp = (BasedataFormAp) item;
                // Forms with no list layout add nothing.
                FormMetadata listMeta = basedataFormAp.getListMeta();
                if(listMeta == null){
                    return;
                }

                listMeta.getItems().forEach(listItem-> {
                    if (listItem instanceof ListColumnAp) {
                        ListColumnAp listColumnAp = (ListColumnAp) listItem;
                        String listFieldId = listColumnAp.getListFieldId();
                        if ("fseq".equals(listFieldId)){
                            //排除序号
                            return;
                        }
                        String visibles = listColumnAp.getVisible();
                        if (!StringUtils.isBlank(visibles) && Arrays.asList(visibles.split(",")).contains("lookup")) {
                            // A column path that is not a field name of its own is treated as a
                            // nested property, and its first segment is what gets checked.
                            IDataEntityProperty property = allFields.get(listFieldId);
                            if(ObjectUtils.isEmpty(property)){
                                //二级属性
                                property = allFields.get(listFieldId.split("\\.")[0]);
                                //分录字段不返回
                                if (!ObjectUtils.isEmpty(property) && property.getParent() instanceof EntryType){
                                    return;
                                }
                                // Nested columns are kept only when the first segment exists, is
                                // not an entry field and has a database column.
                                if(!ObjectUtils.isEmpty(property) && StringUtils.isNotEmpty(property.getAlias())) {
                                    metaF7fields.put(listFieldId, listColumnAp.getName().getLocaleValue());
                                }
                            }else {
                                // Entry-row fields are left out because F7 rows represent header
                                // records only.
                                if (property.getParent() instanceof EntryType){
                                    return;
                                }
                                if (StringUtils.isNotEmpty(property.getAlias())){
                                    metaF7fields.put(listFieldId, listColumnAp.getName().getLocaleValue());
                                }
                            }
                        }
                    }
                });
            }
        });
        //处理后的结果返回，编码，名称字段位置处理

        Map<String, Object> bdMainProp = getBdMainProp(baseDataId);
        // Name and number fields come from getBdMainProp, so a bill entity has only number, and
        // other types have neither.
        String nameField = (String)bdMainProp.get("name");
        String numberField = (String)bdMainProp.get("number");
        if(HRStringUtils.isNotEmpty(nameField)) {
            // The caption is taken from the column collected under the entity's own name property
            // (and number property below). If no column has that path, the value is null.
            sortF7fields.put(nameField, metaF7fields.get(nameField));
        }

        if(HRStringUtils.isNotEmpty(numberField)) {
            sortF7fields.put(numberField, metaF7fields.get(numberField));
        }

        // The name and number keys are removed from the collected columns, so the remaining ones
        // are appended after them without duplicates.
        metaF7fields.entrySet().removeIf(item-> item.getKey().equals(nameField) || item.getKey().equals(numberField));
        sortF7fields.putAll(metaF7fields);
        return sortF7fields;
    }

    /**
     * 查询可见字段名称
     */
    @ExcludeFromJacocoGeneratedReport
    public static String tranSortF7fieldNames(String entityNum,String baseDataId, String selectFieldValues) {
        // Turns a stored list of selected F7 field keys into readable captions for the field named
        // by baseDataId in entity entityNum.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNum);
        IDataEntityProperty property = entityType.getAllFields().get(baseDataId);
        // Item-class props store their selection as a JSON object from basedata id to
        // comma-separated keys, as in the example above.
        if (property instanceof ItemClassProp){
            try{
                //子类基础资料的可见字段格式：{"hbdl_genericscheme":"number,name,tenantid,id","hbdl_genericpsmcscheme":"number,name,tenantid,id"}
                Map<String, String> selectFieldMap = JSON.parseObject(selectFieldValues, new TypeReference<LinkedHashMap<String, String>>() {}, new Feature[0]);
                List<String> selectFieldNames = new ArrayList(selectFieldMap.size());
                for(Map.Entry<String,String> entry : selectFieldMap.entrySet()) {
                    String baseEntityId = entry.getKey();
                    MainEntityType baseEntityType = EntityMetadataCache.getDataEntityType(baseEntityId);
                    Map<String, String> sortF7fields = MethodUtil.getSortF7fields(baseEntityId);
                    // Each key is mapped to its caption through getSortF7fields of that basedata.
                    // An unknown key maps to null here.
                    List<String> entrySelectFieldNames = Arrays.stream(entry.getValue().split(",")).map(sortF7fields::get).collect(Collectors.toList());
                    // One part per basedata reads "DisplayName：caption1；caption2". Guava's Joiner
                    // throws on a null caption, which sends the call to the fallback below.
                    selectFieldNames.add(baseEntityType.getDisplayName().getLocaleValue().concat("：").concat(Joiner.on("；").join(entrySelectFieldNames)));
                }
                String sign = "。";
                // Parts are joined with "。" and one more "。" is appended, so two basedata give
                // "A：x；y。B：z。".
                return String.join(sign, selectFieldNames).concat(sign);
            }catch (Exception ex){
                // When the selection is not JSON, or any step fails, it is treated as a plain
                // comma list for a single basedata.
                return tranSortF7fieldNames(selectFieldValues, property);
            }
        }
        // Every other property is handled as a plain comma list.
        return tranSortF7fieldNames(selectFieldValues, property);
    }

    private static String tranSortF7fieldNames(String selectFieldValues, IDataEntityProperty property) {
        String baseEntityId;
        // Anything that is not multi-basedata is cast to BasedataProp, so the property must be one
        // of the two kinds.
        if (property instanceof MulBasedataProp){
            baseEntityId = ((MulBasedataProp)property).getBaseEntityId();
        }else {
            baseEntityId = ((BasedataProp)property).getBaseEntityId();
        }
        Map<String, String> sortF7fields = MethodUtil.getSortF7fields(baseEntityId);
        // Unknown keys are dropped rather than failing. "number,name,xyz" with captions Code and
        // Name for the first two gives "Code；Name".
        List<String> selectFieldNames = Arrays.stream(selectFieldValues.split(",")).map(sortF7fields::get).filter(Objects::nonNull).collect(Collectors.toList());
        return  Joiner.on("；").join(selectFieldNames);
    }

    /**
     * 获取排序顺序
     */
    public static List<String> getSortF7OrderBys(String baseDataId) {
        //最终结果
        List<String> sortF7OrderBys = new ArrayList<>(8);

        // Returns "fieldPath ORDER" strings, such as "number ASC", for lookup-visible list columns
        // with a sort order set, in layout order.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataId);
        Map<String, IDataEntityProperty> allFields = type.getAllFields();
        String entityNumber;
        // Query entity types have no form of their own, so the list layout is read from their main
        // entity. Fields are still checked against the query type's own fields.
        if(type instanceof QueryEntityType){
            entityNumber = ((QueryEntityType) type).getMainEntityType().getName();
        }else {
            entityNumber = baseDataId;
        }
        // getIdByNumber and readRuntimeMeta must find a form for this number, otherwise metadata
        // is null and the next call throws.
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        FormMetadata metadata = (FormMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        metadata.getItems().forEach(item-> {
            if (item instanceof BasedataFormAp) {
                BasedataFormAp basedataFormAp = (BasedataFormAp) item;
                FormMetadata listMeta = basedataFormAp.getListMeta();
                if (listMeta == null) {
                    return;
                }

                listMeta.getItems().forEach(listItem-> {
                    if (listItem instanceof ListColumnAp) {
                        ListColumnAp listColumnAp = (ListColumnAp) listItem;
                        String listFieldId = listColumnAp.getListFieldId();
                        if ("fseq".equals(listFieldId)) {
                            //排除序号
                            return;
                        }
                        String visibles = listColumnAp.getVisible();
                        // Uses the same visibility rule as getSortF7fields, so the sort list lines
                        // up with the displayed columns.
                        if (!StringUtils.isBlank(visibles) && Arrays.asList(visibles.split(",")).contains("lookup")) {
                            IDataEntityProperty property = allFields.get(listFieldId);
                            // Nested column paths are not resolved here and are added whenever
                            // they carry an order. Direct fields also need a database column.
                            if (ObjectUtils.isEmpty(property)) {
                                //二级属性
                                String order = listColumnAp.getOrder();
                                // Columns marked NotOrder contribute nothing. Any other order text
                                // is appended verbatim after a space.
                                if (!SortType.NotOrder.name().equals(order)) {
                                    sortF7OrderBys.add(listFieldId.concat(" ").concat(order));
                                }
                            }else if (StringUtils.isNotEmpty(property.getAlias())) {
                                String order = listColumnAp.getOrder();
                                if (!SortType.NotOrder.name().equals(order)) {
                                    sortF7OrderBys.add(listFieldId.concat(" ").concat(order));
                                }
                            }
                        }
                    }
                });
            }
        });
        return sortF7OrderBys;
    }

    /**
     * 分类基础资料字段（key）映射引用分类字段（typePropFieldNumber）
     */
    public static Map<String,String> itemClassPropMapTypes(String baseDataId){

        // Maps each item-class field of the entity to the name of the type field that decides its
        // basedata type.
        Map<String, String> map = new HashMap<>(8);

        MainEntityType entityType = EntityMetadataCache.getDataEntityType(baseDataId);
        Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
        // getAllFields covers entry fields too, so keys are bare field names from every level.
        for(Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()){
            IDataEntityProperty property = entry.getValue();
            // Fields of any other kind are skipped, so an entity without item-class fields yields
            // an empty map.
            if(property instanceof ItemClassProp){
                String typePropFieldNumber = ((ItemClassProp)property).getTypePropName();
                map.put(entry.getKey(), typePropFieldNumber);
            }
        }
        return map;
    }

    /**
     * 引用分类字段（typePropFieldNumber）映射分类基础资料字段集合（key）
     */
    public static Map<String,Set<String>> itemClassTypePropMapProps(String baseDataId){
        // Inverts itemClassPropMapTypes, grouping by type field. {a=type1, b=type1, c=type2}
        // becomes {type1=[a, b], type2=[c]}.
        Map<String, String> itemClassPropMapTypes = itemClassPropMapTypes(baseDataId);
        // groupingBy builds a fresh map on every call, and the per-key sets come from
        // Collectors.toSet, so their order is not defined.
        return  itemClassPropMapTypes.entrySet().stream().collect(Collectors.groupingBy(Map.Entry::getValue,
                Collectors.mapping(Map.Entry::getKey, Collectors.toSet())));
    }


    /**
     * 获取分录下的所有字段 字段id（key），字段实体
     */
    public static Map<String,MultiLevelHeaderBO> getEntryFields(String baseDataId, String entryKey) {
        // Collects the header nodes of one entry grid in layout order: each field and each field
        // group becomes a MultiLevelHeaderBO keyed by its id.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataId);
        Map<String, IDataEntityProperty> allFields = type.getAllFields();
        String entityNumber;
        // Query entity types take their layout from their main entity, while fields stay resolved
        // against the query type.
        if(type instanceof QueryEntityType){
            entityNumber = ((QueryEntityType) type).getMainEntityType().getName();
        }else {
            entityNumber = baseDataId;
        }
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        FormMetadata metadata = (FormMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        List<ControlAp<?>> items = metadata.getItems();
        //空实体，返回空表头
        if(CollectionUtils.isEmpty(items)){
            return new LinkedHashMap<>(0);
        }
        //过滤出分录控件
        Optional<ControlAp<?>> entryApOptional = items.stream().filter(item -> item instanceof EntryAp && entryKey.equals(item.getKey())).findFirst();
        //未找到分录，返回空表头
        if(!entryApOptional.isPresent()){
            return new LinkedHashMap<>(0);
        }
        Map<String,MultiLevelHeaderBO> entryFields = new LinkedHashMap<>(8);
        // The walk starts at level 1 over the whole flat control list. Entry id, entry key and
        // parent ids decide which controls belong to this grid.
        getEntryFields(entryFields, entryKey, entryApOptional.get().getId(),allFields, items, 1, "", false);
        return entryFields;
    }

    /**
     * 1.解析字段列表，isGroupField 是否分组字段
     * 2.分录下也有字段列表和分组
     *
     * @param entryKey 分录标识
     * @param entryId 分录id
     */
    private static void getEntryFields(Map<String,MultiLevelHeaderBO> entryFields, String entryKey, String entryId,  Map<String, IDataEntityProperty> allFields, List<ControlAp<?>> items, int level, String parentTableName, boolean isGroupField) {
        // A group without items ends that branch of the recursion.
        if(CollectionUtils.isEmpty(items)){
            return;
        }
        // A LinkedHashMap keeps insertion order, so a group is stored before its own children.
        // parseTableLayout depends on that order.
        items.forEach(item -> {
            if (item instanceof EntryFieldAp) {
                EntryFieldAp entryFieldAp = (EntryFieldAp) item;
                String fieldId = entryFieldAp.getKey();

                IDataEntityProperty property = allFields.get(fieldId);
                //属性不存在，或者属性已经弃用了
                if(ObjectUtils.isEmpty(property) || StringUtils.isNotEmpty(property.getAlias()) == false){
                    return;
                }
                //id  parentId 校验处理
                String curEntryKey = property.getParent().getName();
                // Skips fields that belong to a different entry, since the flat list holds
                // controls of every entry.
                if(!entryKey.equals(curEntryKey)){
                    return;
                }
                String parentId = entryFieldAp.getParentId();
                //分录实体字段只有这个等于分录时候才会有数据，分组的parentId一直都是分录id
                if(!isGroupField && !entryId.equals(parentId)){
                    return;
                }

                // Node key is the field key; parentTableName is the caption of the enclosing
                // group, or "" at the top level.
                MultiLevelHeaderBO multiLevelHeaderBO = new MultiLevelHeaderBO(level, fieldId, property.getDisplayName().getLocaleValue(), parentTableName, parentId);
                entryFields.put(fieldId, multiLevelHeaderBO);
            }else if(item instanceof EntryFieldGroupAp){
                EntryFieldGroupAp entryFieldGroupAp = (EntryFieldGroupAp) item;
                String parentId = entryFieldGroupAp.getParentId();
                //分录实体字段只有这个等于分录时候才会有数据
                if(!isGroupField && !entryId.equals(parentId)){
                    return;
                }

                List<ControlAp<?>> innerItems = entryFieldGroupAp.getItems();
                // Groups are keyed by control id rather than a field key, and their caption comes
                // from the group name.
                MultiLevelHeaderBO multiLevelHeaderBO = new MultiLevelHeaderBO(level, entryFieldGroupAp.getId(), entryFieldGroupAp.getName().getLocaleValue(),parentTableName,parentId);
                // The table flag marks a node that spans columns rather than owning one.
                multiLevelHeaderBO.setTableFlag(true);
                entryFields.put(entryFieldGroupAp.getId(), multiLevelHeaderBO);
                // Children sit one level deeper and have the group caption as parentTableName.
                getEntryFields(entryFields, entryKey, entryId, allFields, innerItems, level + 1,  entryFieldGroupAp.getName().getLocaleValue(),true);
            }
        });
    }

    /**
     * 构建分录字段的头关系
     */
    public static Pair<Map<String, MultiLevelHeaderBO>,Integer> buildEntryFields(String baseDataId, String entryKey, List<String> targetFields){
        // Returns all header nodes of the entry together with the header depth (1 to 3), after
        // linking each node to its sibling list.
        Map<String, MultiLevelHeaderBO> entryFields = MethodUtil.getEntryFields(baseDataId, entryKey);

        //空实体，返回空表头
        if(MapUtils.isEmpty(entryFields)){
            // No header nodes gives an empty map with depth 1.
            return Pair.of(new HashMap<>(0), 1);
        }
        // targetFields only narrows what is grouped and measured. The returned map still holds
        // every node.
        boolean existTargetField = !CollectionUtils.isEmpty(targetFields);
        Map<String, List<String>> level2groupFields = new HashMap<>(8);
        Map<String, List<String>> level3groupFields = new HashMap<>(8);
        int maxLevel = 1;
        // Nodes at level 2 and 3 are grouped by parent id. With group G holding f1 and f2,
        // level2groupFields becomes {G=[f1, f2]} and the depth becomes 2.
        for(MultiLevelHeaderBO entryField : entryFields.values()){
            String id = entryField.getId();
            // A non-empty targetFields skips nodes not listed in it, so an export of chosen fields
            // can give a shallower header.
            if(existTargetField && !targetFields.contains(id)){
                continue;
            }
            //层次
            int level = entryField.getLevel();
            // Groups are nodes too, so a group at level 2 is listed among its parent's children
            // alongside the fields.
            if(level == 2){
                String parentId = entryField.getParentId();
                List<String> groupFields = level2groupFields.get(parentId);
                if(CollectionUtils.isEmpty(groupFields)){
                    groupFields = new ArrayList<>(8);
                    level2groupFields.put(parentId, groupFields);
                }
                groupFields.add(id);
                maxLevel = Math.max(level, maxLevel);
            }else if(level == 3){
                String parentId = entryField.getParentId();
                List<String> groupFields = level3groupFields.get(parentId);
                if(CollectionUtils.isEmpty(groupFields)){
                    groupFields = new ArrayList<>(8);
                    level3groupFields.put(parentId, groupFields);
                }
                groupFields.add(id);
                maxLevel = Math.max(level, maxLevel);
            }else if(level > 3){
                // Depth is limited to three header rows. A deeper group layout aborts the build.
                throw new KDBizException("not suppot level3 headers");
            }
        }

        // Each node gets the sibling list of its parent, using level 2 first and level 3
        // otherwise. Level-1 nodes share the entry as parent, which is not a grouping key, so they
        // get null.
        for(Entry<String, MultiLevelHeaderBO> entry : entryFields.entrySet()){
            MultiLevelHeaderBO value = entry.getValue();
            String parentId = value.getParentId();
            List<String> level2groupFieldList = level2groupFields.get(parentId);
            // Siblings let parseTableLayout find the first and last column covered by a group.
            value.setCurGroupItems(CollectionUtils.isEmpty(level2groupFieldList) ? level3groupFields.get(parentId) : level2groupFieldList);
        }
        return Pair.of(entryFields, maxLevel);
    }

    /**
     * 解析出表头位置,从第几行到几行，头位置
     *
     * @param targetFields 导出指定的字段
     */
    public static Pair<Map<String, MultiLevelHeaderBO>,Integer> parseTableLayout(String baseDataId, String entryKey, List<String> targetFields){
        // Assigns zero-based Excel row and column ranges to every header node, modifying the nodes
        // in place. Three passes run in order: leaf fields, then level-2 groups, then level-1
        // groups. Each pass needs the positions set by the one before.
        Pair<Map<String, MultiLevelHeaderBO>, Integer> multiLevelHeaderBOPair = buildEntryFields(baseDataId, entryKey, targetFields);

        Map<String, MultiLevelHeaderBO> multiLevelHeaderBOMap = multiLevelHeaderBOPair.getLeft();
        int maxLevel = multiLevelHeaderBOPair.getRight();

        // curCol only advances with leaf fields in the first pass, which gives each leaf one
        // column in map order.
        int curCol = 0;
        Map<String, List<MultiLevelHeaderBO>> tableLayoutMapping = new HashMap<>(8);
        //单独字段
        for(Entry<String, MultiLevelHeaderBO> entry : multiLevelHeaderBOMap.entrySet()){
            MultiLevelHeaderBO multiLevelHeaderBO = entry.getValue();
            int level = multiLevelHeaderBO.getLevel();
            boolean isTableFlag = multiLevelHeaderBO.isTableFlag();
            // Groups are skipped in this pass; their spans are computed from the leaves later.
            if(isTableFlag){
                continue;
            }
            //只有单列的字段，didnt exist two level or three level
            if(level == 1){
                // A leaf starts on the row of its level and extends to the last header row. With
                // depth 2, a level-1 leaf covers rows 0 to 1 and a level-2 leaf covers row 1 only.
                multiLevelHeaderBO.setFirstRow(0);
            }else if(level == 2){
                multiLevelHeaderBO.setFirstRow(1);
            }else if(level == 3){
                multiLevelHeaderBO.setFirstRow(2);
            }else {
                throw new KDBizException("not support 3level tableheader");
            }


            String parentId = multiLevelHeaderBO.getParentId();

            // tableLayoutMapping lists each parent's children in map order. Element 0 is used
            // later as a group's first child.
            List<MultiLevelHeaderBO> children = tableLayoutMapping.get(parentId);
            if(CollectionUtils.isEmpty(children)){
                children = new ArrayList<>(8);
            }
            //按照顺序存，就按照顺序取
            children.add(multiLevelHeaderBO);
            tableLayoutMapping.put(parentId, children);
            //单独字段最大行
            multiLevelHeaderBO.setLastRow(maxLevel - 1);
            //单独字段的首列=最后列，列+1
            multiLevelHeaderBO.setFirstCol(curCol);
            // Example with depth 2 and map order a, G, b, c, d, where G groups b and c: a gets
            // column 0, b 1, c 2 and d 3.
            multiLevelHeaderBO.setLastCol(curCol);
            curCol++;
        }

        // Level-2 groups span from the first to the last of their level-3 children. This needs the
        // leaf columns from the first pass.
        for(Entry<String, MultiLevelHeaderBO> entry : multiLevelHeaderBOMap.entrySet()){
            MultiLevelHeaderBO multiLevelHeaderBO = entry.getValue();
            int level = multiLevelHeaderBO.getLevel();
            boolean isTableFlag = multiLevelHeaderBO.isTableFlag();
            if(!isTableFlag){
                continue;
            }
            if(level == 2){
                // Element 0 is the group's first child, and its sibling list is the full list of
                // the group's children.
                MultiLevelHeaderBO firstChildMBO = tableLayoutMapping.get(multiLevelHeaderBO.getId()).get(0);
                List<String> level3CurGroupItems = firstChildMBO.getCurGroupItems();
                String level3FirstChildId = level3CurGroupItems.get(0);
                MultiLevelHeaderBO level3FirstChildMBO = multiLevelHeaderBOMap.get(level3FirstChildId);
                String level3LastChildId = level3CurGroupItems.get(level3CurGroupItems.size() - 1);
                MultiLevelHeaderBO level3LastChildMBO = multiLevelHeaderBOMap.get(level3LastChildId);

                // A level-2 group always occupies row 1.
                multiLevelHeaderBO.setFirstRow(1);
                multiLevelHeaderBO.setLastRow(1);

                // Group columns are copied from the first and last child, so the merge covers
                // exactly the group's leaves.
                multiLevelHeaderBO.setFirstCol(level3FirstChildMBO.getFirstCol());
                multiLevelHeaderBO.setLastCol(level3LastChildMBO.getLastCol());

                // The group is registered under its own parent, so the level-1 pass can find it as
                // a child.
                String parentId = multiLevelHeaderBO.getParentId();

                List<MultiLevelHeaderBO> children = tableLayoutMapping.get(parentId);
                if(CollectionUtils.isEmpty(children)){
                    children = new ArrayList<>(8);
                }
                //按照顺序存，就按照顺序取
                children.add(multiLevelHeaderBO);
                tableLayoutMapping.put(parentId, children);

            }else if(level == 3){
                // A group at level 3 would have no room for its children under the three-row
                // limit.
                throw new KDBizException("not support 3level tableheader");
            }
            //列+1
            curCol++;
        }

        // Level-1 groups come last because their first or last child can be a level-2 group
        // positioned in the pass above.
        for(Entry<String, MultiLevelHeaderBO> entry : multiLevelHeaderBOMap.entrySet()){
            String fieldId = entry.getKey();
            MultiLevelHeaderBO multiLevelHeaderBO = entry.getValue();
            int level = multiLevelHeaderBO.getLevel();
            boolean isTableFlag = multiLevelHeaderBO.isTableFlag();
            if(!isTableFlag){
                continue;
            }
            // Level-1 groups sit on row 0 alone. In the example, G gets row 0 and columns 1 to 2,
            // taken from b and c.
            if(level == 1){
                multiLevelHeaderBO.setFirstRow(0);
                multiLevelHeaderBO.setLastRow(0);
                //多列字段，首列=第一个字段的首列，最后列=最后一个字段的最后列
                // Leaves are registered before groups, so the first child is taken from the
                // sibling list of any registered child, which keeps the layout order.
                MultiLevelHeaderBO level2FirstChildMBO =
                        multiLevelHeaderBOMap.get(tableLayoutMapping.get(fieldId).get(0).getCurGroupItems().get(0));

                // If the first child is itself a group, the start column comes from that group's
                // first leaf.
                boolean isFirstChildTableFlag = level2FirstChildMBO.isTableFlag();
                if(isFirstChildTableFlag){
                    List<String> level3CurGroupItems = level2FirstChildMBO.getCurGroupItems();
                    String level3FirstChildId = level3CurGroupItems.get(0);
                    MultiLevelHeaderBO level3FirstChildMBO = multiLevelHeaderBOMap.get(level3FirstChildId);
                    multiLevelHeaderBO.setFirstCol(level3FirstChildMBO.getFirstCol());
                }else {
                    multiLevelHeaderBO.setFirstCol(level2FirstChildMBO.getFirstCol());
                }

                // The last child is taken from the first child's sibling list, which holds all
                // children of this group.
                List<String> level2CurGroupItems = level2FirstChildMBO.getCurGroupItems();
                String level2LastChildId = level2CurGroupItems.get(level2CurGroupItems.size() - 1);
                MultiLevelHeaderBO level2LastChildMBO = multiLevelHeaderBOMap.get(level2LastChildId);

                // If the last child is a group, the end column comes from its last leaf.
                boolean isLastChildTableFlag = level2LastChildMBO.isTableFlag();
                if(isLastChildTableFlag){
                    MultiLevelHeaderBO level2LastChildTableMBO = tableLayoutMapping.get(level2LastChildMBO.getId()).get(0);
                    List<String> level3CurGroupItems = level2LastChildTableMBO.getCurGroupItems();
                    String level3LastChildId = level3CurGroupItems.get(level3CurGroupItems.size() - 1);
                    MultiLevelHeaderBO level3LastChildMBO = multiLevelHeaderBOMap.get(level3LastChildId);
                    multiLevelHeaderBO.setLastCol(level3LastChildMBO.getLastCol());
                }else {
                    multiLevelHeaderBO.setLastCol(level2LastChildMBO.getLastCol());
                }
            }
            //列+1
            curCol++;
        }

        // Returns the pair from buildEntryFields. Its map now carries the row and column ranges
        // set on the nodes.
        return multiLevelHeaderBOPair;
    }

    /**
     *  拿到所有公式涉及的字段 ---> 对应的非id的属性名称 ，物理字段
     */
    public static Set<String> getFormulaRelFieldNumbers(String entityNumber,IFormView view){
        // Formulas are collected from the custom-field rows of the view and then resolved against
        // the entity's fields.
        String allDeffieldvalprops = getAllDeffieldvalprops(view);
        return getFormulaRelFieldNumbers(entityNumber, allDeffieldvalprops);
    }

    /**
     *  拿到所有公式涉及的字段 ---> 对应的非id的属性名称 ，物理字段
     */
    @ExcludeFromJacocoGeneratedReport
    public static Set<String> getFormulaRelFieldNumbers(String entityNumber,String defvalprop){

        // No formula text means no related fields.
        if (StringUtils.isEmpty(defvalprop)){
            return new HashSet<>(0);
        }
        // The pattern is "\$dynamicFlag_", with the dollar sign escaped, so every literal
        // "$dynamicFlag_" marker is stripped before the tokens are read.
        defvalprop = defvalprop.replaceAll("\\".concat("$dynamicFlag_"), "");

        // Tokens are the raw paths written between dollar signs in the formulas.
        Set<String> formulaRelFieldNumbers = getFormulaRelFieldNumbers(defvalprop);
        Set<String> correctRelNumbers = new HashSet<>(formulaRelFieldNumbers.size());
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> allFields = mainType.getAllFields();
        // Every field of the entity is tested. Entry fields are compared as "entry.field", because
        // formulas name them with their entry prefix.
        for(Entry<String, IDataEntityProperty> entry : allFields.entrySet()){
            String key = entry.getKey();
            IDataEntityProperty property = entry.getValue();
            IDataEntityType parentProperty = property.getParent();
            String targetKey;
            // Only a direct EntryType parent adds a prefix, so header fields are compared by their
            // bare key.
            if(parentProperty instanceof EntryType){
                String parentPropertyName = parentProperty.getName();
                targetKey = parentPropertyName.concat(".").concat(key);
            }else {
                targetKey = key;
            }

            // The bare field key is what gets returned. Tokens "org.name" and "entry1.amount"
            // yield "org" and "amount".
            if(contains(formulaRelFieldNumbers, targetKey)){
                correctRelNumbers.add(key);
            }
        }

        return correctRelNumbers;
    }

    @ExcludeFromJacocoGeneratedReport
    public static boolean contains(Set<String> formulaRelFieldNumbers, String matchText){
        // Matches a token equal to the text, or a token that goes deeper under it. "org" matches
        // "org" and "org.name" but not "orgx". An empty set gives false.
        String matchTextChildPrefix = matchText.concat(".");
        boolean isMatch = false;
        for(String  formulaRelFieldNumber : formulaRelFieldNumbers){
            // The loop stops at the first match, so isMatch only stays false when no token
            // matches.
            isMatch = formulaRelFieldNumber.equals(matchText) || formulaRelFieldNumber.startsWith(matchTextChildPrefix);
            if(isMatch){
                break;
            }
        }
        return  isMatch ;
    }

    public static String getAllDeffieldvalprops(IFormView view){
        StringBuilder  defvalprop = new StringBuilder(32);
        // Concatenates the formula text of every custom-field row, without separators, in row
        // order. Empty values are skipped, and a missing entry gives "".
        DynamicObjectCollection  cusFieldEntryEntityColl = view.getModel().getEntryEntity("cusfieldentryentity");
        if(!ObjectUtils.isEmpty(cusFieldEntryEntityColl)){
            for( DynamicObject dyn : cusFieldEntryEntityColl ){
                // The model's entry must hold a "deffieldvalprop" string on each row, or the cast
                // throws.
                String deffieldvalprop = (String)dyn.get("deffieldvalprop");
                if(StringUtils.isNotEmpty(deffieldvalprop)){
                    defvalprop.append(deffieldvalprop);
                }
            }
        }
        return defvalprop.toString();
    }

    /**
     * Reluctant match between dollar signs. "$a$+$b$" yields "a" and "b", because matching resumes
     * after each closing dollar.
     */
    private final static Pattern pattern = Pattern.compile("\\$(.*?)\\$");


    /**
     * 获取所有涉及公式的字段
     */
    public static Set<String> getFormulaRelFieldNumbers(String defvalprop){
        // Returns the distinct texts found between pairs of dollar signs. A null argument fails
        // inside matcher.
        Set<String> relFieldNumbers = new HashSet<>();


        Matcher matcher = pattern.matcher(defvalprop);
        int groupIndex = 1;
        // Each find moves past the closing dollar, so text between two tokens, like "+" above, is
        // not captured.
        while (matcher.find()){
            String group = matcher.group(groupIndex);
            relFieldNumbers.add(group);
        }
        return relFieldNumbers;
    }

    public static String formatTimeStr(int time){
        // Negative input returns null rather than a string.
        if(time < 0){
            return  null;
        }

        // Input is in seconds. 3725 gives 5 seconds, then 62 minutes mod 60 is 2, then 1 hour, so
        // "01:02:05".
        int second = time % 60;
        // time is reassigned inside each expression, so every step works on the quotient of the
        // step before.
        int minute = (time = time / 60) % 60;
        int hour =  (time = time / 60) % 24;

        // Hours wrap at 24, so 90000 seconds (25 hours) prints "01:00:00". Days are dropped.
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 数据唯一标识时 忽略的字段，不进行对比
     */
    public static boolean ignoreUniqueValField(IDataEntityProperty prop, boolean ignoreNoDBField){
        // Returns true when the property must be left out of the fields compared to identify a
        // record. Checks run in order and the first decisive one wins.
        if(prop.getName().equals("id") || prop.getName().equals("seq")){
            return true;
        }
        // Properties with no display name are never compared.
        if(prop.getDisplayName() == null){
            return true;
        }
        // With the flag set, properties without a database column (empty alias) are ignored.
        if(ignoreNoDBField && HRStringUtils.isEmpty(prop.getAlias())){
            return true;
        }
        // Fields flagged as not importable return false here, before any type-based rule, so they
        // stay in the comparison.
        if((prop instanceof IBasedataField && !((IBasedataField)prop).isImportable()) || (prop instanceof IFieldHandle && !((IFieldHandle)prop).isImportable())){
            return false;
        }
        // Integer, big-integer and date properties are always compared. Other types are ignored
        // only when they match the list below.
        if(!(prop instanceof BigIntProp || prop instanceof IntegerProp || prop instanceof DateProp)){
            //以下类型忽略对比
            if(prop instanceof MulBasedataProp
                    || prop instanceof MulQueryProp
                    || prop instanceof MulComboProp
                    || prop instanceof BigDecimal
                    || prop instanceof DecimalProp
                    || prop instanceof TimeProp
                    || prop instanceof DateTimeProp
                    || prop instanceof ItemClassProp
                    || prop instanceof ItemClassTypeProp
                    || prop instanceof AdminDivisionProp
                    || prop instanceof RefBillProp
                    || prop instanceof BillStatusProp
                    || prop instanceof CheckboxGroupProp
                    || prop instanceof RadioGroupField
                    || prop instanceof ModifierProp
                    || prop instanceof PictureProp
                    || prop instanceof IconProp
                    || prop instanceof AttachmentCountProp
                    || prop instanceof AttachmentProp
                    || prop instanceof PrintCountProp){
                // Multi-valued, decimal, time, date-time, classification, attachment, picture and
                // similar property kinds are ignored.
                return true;
            }
        }else {
            // This return and the final one both mean "compare this field".
            return false;
        }
        return false;
    }

    /**
     * 打印组件内容
     */
    public static  <T> void printPlugins(List<T> plugins){
        // Logs the class names of all given objects as one comma-separated line with a trailing
        // comma. A null or empty list logs nothing.
        if(!ObjectUtils.isEmpty(plugins)){
            StringBuilder builder = new StringBuilder();
            // Only getClass().getName() is used, so the elements themselves are never formatted.
            plugins.forEach(pl->builder.append(pl.getClass().getName()).append(","));
            logger.info("printPlugins:{}",builder.toString());
        }
    }

    /**
     * 获取下拉框的pk-name value-key
     */
    public static Map<String, String> getComboValueKey(String entityId,String field){
        // Maps each combo item's caption in the current language to its stored value, for the
        // given field of the given entity.
        Map<String, String> items = new HashMap<>(16);

        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);

        IDataEntityProperty property = dataEntityType.getAllFields().get(field);

        // A missing field or a field of another type gives an empty map.
        if(property instanceof ComboProp){
            ComboProp comboProp = (ComboProp) property;
            for(ValueMapItem item:comboProp.getComboItems()) {
                // Two items with the same caption collapse, and the later one's value wins.
                items.put(item.getName().getLocaleValue(), item.getValue());
            }
        }
        return items;
    }

    /**
     * 根据key查找表单中的控件
     */
    @ExcludeFromJacocoGeneratedReport
    public static <T extends Control> T getControl(String formId, String key){
        // Both asserts fail fast with a message rather than letting a null reach the recursive
        // search.
        HRAssert.notBlank(formId, "param{formId} can not be null");
        // The root control comes from the form metadata cache, so this searches the design-time
        // control tree, not a live view.
        FormRoot rootControl = FormMetadataCache.getRootControl(formId);
        HRAssert.notNull(rootControl, "FormMetadataCache.getRootControl(formId={%s}) result is null", formId);
        return getControl(rootControl, key);
    }

    /**
     * 根据key递归查找控件
     */
    public static <T extends Control> T getControl(Control control, String key){
        HRAssert.notNull(control, "param{control} can not be null");
        HRAssert.notBlank(key, "param{key} can not be null");
        // Depth-first, parent before children, in item order. The first control whose key matches
        // is returned.
        if(control.getKey().equals(key)){
            return (T) control;
        }

        // Only containers are searched further. A leaf control that does not match returns null.
        if(control instanceof Container){
            for(Control item : ((Container)control).getItems()){
                Control targetControl = getControl(item, key);
                if(!ObjectUtils.isEmpty(targetControl)){
                    return (T) targetControl;
                }
            }
        }
        return null;
    }

    /**
     * 获取实体下的所有提示
     */
    public static Map<String, String> getFieldTips(String baseDataId, boolean isContainTitle) {

        // Maps field key to its tip text for fields whose tip is shown directly. With
        // isContainTitle the text is "title:content", otherwise it is the content alone.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataId);
        Map<String, IDataEntityProperty> allFields = type.getAllFields();
        String entityNumber;
        // Query entity types take their form layout from their main entity.
        if(type instanceof QueryEntityType){
            entityNumber = ((QueryEntityType) type).getMainEntityType().getName();
        }else {
            entityNumber = baseDataId;
        }

        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        FormMetadata metadata = (FormMetadata)MetadataDao.readRuntimeMeta(entityId, MetaCategory.Form);
        List<ControlAp<?>> items = metadata.getItems();
        if(CollectionUtils.isEmpty(items)){
            return new HashMap<>(0);
        }
        Map<String, String> fieldTips = new HashMap<>(16);
        items.forEach(item -> {
            // Only top-level field controls in the form's item list are inspected.
            if (item instanceof FieldAp) {
                FieldAp fieldAp = (FieldAp) item;
                String fieldId = fieldAp.getKey();
                IDataEntityProperty property = allFields.get(fieldId);
                //属性不存在，或者属性已经弃用了
                if (!ObjectUtils.isEmpty(property) && StringUtils.isNotEmpty(property.getAlias())) {
                    // Fields without tips are skipped, and so are tips of type "bill", which are
                    // not shown directly.
                    Tips ctlTips = fieldAp.getCtlTips();
                    //非直接指定查看时
                    if(ObjectUtils.isEmpty(ctlTips) || "bill".equals(ctlTips.getType())){
                        return;
                    }

                    String targetContent = "";
                    LocaleString title = ctlTips.getTitle();
                    LocaleString content = ctlTips.getContent();

                    // The title is only used when asked for and non-empty. Title "Note" with
                    // content "Use code" gives "Note:Use code".
                    if(isContainTitle && !ObjectUtils.isEmpty(title)){
                        String titleText = title.toString();
                        if(StringUtils.isNotEmpty(titleText)){
                            targetContent = titleText;
                        }
                    }

                    // Content alone is used when there is no title text, and a title without
                    // content stays as the title alone.
                    if(!ObjectUtils.isEmpty(content)){
                        String contentText = content.toString();
                        if(StringUtils.isNotEmpty(contentText)){
                            if(StringUtils.isNotEmpty(targetContent)){
                                targetContent = targetContent + ":" + contentText;
                            }else {
                                targetContent = contentText;
                            }
                        }
                    }

                    // Fields whose tip yields no text at all are not put in the map.
                    if(StringUtils.isEmpty(targetContent)){
                        return;
                    }

                    fieldTips.put(fieldId, targetContent);
                }
            }
        });
        return fieldTips;
    }

    /**
     * 提示
     */
    @ExcludeFromJacocoGeneratedReport
    public  static String getDefaultComment(IDataEntityProperty prop, Map<String, ControlAp<?>> fieldApMap, boolean isEntry){
        // Builds the default cell comment for an import template column. Ids, time, date and
        // date-time fields get fixed texts, and multi-value combos list their options. Everything
        // else gets "".
        String defaultComment = "";
        String fieldNumber = prop.getName();
        // Header ids are matched by name "id". For entries the name carries the entry prefix, so
        // any name ending in ".id" counts instead.
        boolean isID = "id".equalsIgnoreCase(fieldNumber);
        // isEntry replaces the header test; it does not add to it.
        if(isEntry){
            isID = fieldNumber.endsWith(".id");
        }
        if(isID){
            //内码
            StringBuilder builder = new StringBuilder(ResManager.loadKDString("1.内码是匹配单据体或子单据体的唯一标识，用于确定数据的唯一性；", HiesCommonRes.MethodUtil_2.resId(), "hrmp-hies-common"));
            builder.append('\n');
            builder.append(ResManager.loadKDString("2.新增分录信息，不需要填写内码；若需更新分录信息，需填写内码；", HiesCommonRes.MethodUtil_3.resId(), "hrmp-hies-common"));
            builder.append('\n');
            builder.append(ResManager.loadKDString("3.获取内码方式：使用“按导入模板导出”获取分录的内码。", HiesCommonRes.MethodUtil_4.resId(), "hrmp-hies-common"));
            defaultComment = builder.toString();
        }else {
            // Type checks run in order time, date, date-time, so a property that is more than one
            // of these gets the first matching text.
            if(prop instanceof TimeProp){
                String mask = ExcelStyleUtil.getMask(fieldApMap, prop);
                defaultComment = String.format(ResManager.loadKDString("时间示例：%s。", HiesCommonRes.MethodUtil_5.resId(), "hrmp-hies-common"), mask);
            }else if(prop instanceof DateProp){
                String mask = ExcelStyleUtil.getMask(fieldApMap, prop);
                defaultComment = String.format(ResManager.loadKDString("日期示例：%s。", HiesCommonRes.MethodUtil_6.resId(), "hrmp-hies-common"), mask);
            }else if(prop instanceof DateTimeProp){
                String mask = ExcelStyleUtil.getMask(fieldApMap, prop);
                defaultComment = String.format(ResManager.loadKDString("长日期示例：%s。", HiesCommonRes.MethodUtil_7.resId(), "hrmp-hies-common"), mask);
            }else if(prop instanceof ComboProp){
                // Hidden combo items are removed first, so only selectable options are listed.
                try{
                    List<ValueMapItem> itemList = new ArrayList<>(((ComboProp) prop).getComboItems());
                    // removeIf works on a copy of the item list, so the property's own items are
                    // left untouched.
                    itemList.removeIf(next -> !next.isItemVisible());
                    String[] itemDesc = new String[itemList.size()];
                    for(int index = 0; index < itemList.size(); index ++){
                        String name = itemList.get(index).getName().toString();
                        itemDesc[index] = name;
                    }
                    // Only a multi-value combo gets an option list, joined with "、". A
                    // single-value combo keeps the empty comment.
                    if(prop instanceof MulComboProp){
                        //多值下拉框
                        defaultComment = String.format(Locale.ROOT, ResManager.loadKDString("可选项：%s，填写多个值时用英文逗号分隔。", HiesCommonRes.MethodUtil_8.resId(), "hrmp-hies-common"), String.join("、", itemDesc));
                    }
                }catch (Throwable e){
                    // Any failure while reading items is logged and rethrown as a business
                    // exception naming the field's caption and key.
                    logger.error(e);
                    throw new KDBizException("get combo item list ".concat(prop.getDisplayName().getLocaleValue()).concat("'s failed'：key=").concat(fieldNumber));
                }
            }
        }
        return defaultComment;
    }

    /**
     * 获取字段解析路径中英文对应名称
     * key：字段解析路径，value：中英文
     */
    @ExcludeFromJacocoGeneratedReport
    public static Map<String, String> getFieldPathDisplayNames(Map<String, IDataEntityProperty> allFields, boolean isEntityTpl, String entityNumber, DynamicObjectCollection treeentryentity) {
        // Maps formula tokens of the form "$path$" to bracketed captions "[caption]" for every
        // field row in the template's field tree, including the dotted paths into a basedata's own
        // properties.
        Map<String, String> fieldsMap = Maps.newHashMapWithExpectedSize(32);

        for(DynamicObject dyn:treeentryentity) {
            // Tree rows that are not fields, such as grouping nodes, are skipped.
            boolean isField = dyn.getBoolean("isfield");
            if (!isField) {
                continue;
            }
            String fieldNumber = dyn.getString("fieldnumber");
            String fieldName = dyn.getString("fieldname");
            boolean isCusField = dyn.getBoolean("iscusfield");
            // Custom fields, and below them fields unknown to the entity, map their token to the
            // row's own name.
            if (isCusField) {
                fieldsMap.put("$"+fieldNumber+"$", "[" + fieldName + "]");
                continue;
            }

            IDataEntityProperty property = allFields.get(fieldNumber);

            // Multi-basedata fields get no token at all.
            if (property instanceof MulBasedataProp){
                continue;
            }

            if (ObjectUtils.isEmpty(property)) {
                fieldsMap.put("$"+fieldNumber+"$", "[" + fieldName + "]");
                continue;
            }

            String parentId = property.getParent().getName();
            // A field whose parent entity is not the main entity is an entry field, and its path
            // is prefixed with the entry name.
            boolean isEntryField = !entityNumber.equals(parentId);

            String fieldPath = fieldNumber;

            String treeNodeText = property.getDisplayName().toString();

            // Entry field "amount" in "entry1" becomes token path "entry1.amount".
            if (isEntryField){
                fieldPath = parentId + "." + fieldNumber;
            }

            // A basedata field is referenced through its id, so its own token ends in ".id". Its
            // sub-properties are added under the same prefix.
            if (property instanceof BasedataProp){
                // relFieldPrefix keeps the path before ".id" is added, so sub-property tokens read
                // "org.number" rather than "org.id.number".
                String relFieldPrefix = fieldPath+".";
                //如果基础资料配置字段为关联查询基础属性，则会有两个id的key值，第一个是关联源字段名（不做处理），第二个是基础资料id（做处理）
                fieldPath = relFieldPrefix + "id";
                // 获取基础资料的关联查询
                String baseEntityId = ((BasedataProp) property).getBaseEntityId();
                // Same extend-name trimming as getBdSelectedAttrStr: what remains is the comma
                // list of extra attributes selected on this reference.
                String extendName = ((BasedataProp) property).getComplexType().getExtendName();
                // For example "bos_org[number,parent.name]" with base id "bos_org" gives
                // "number,parent.name".
                String bdRelAttrStr = extendName.replace(baseEntityId, "").replace("[","").replace("]", "");
                List<IDataEntityProperty> relProps =((BasedataProp) property).getComplexType().getProperties();
                // 多级基础资料匹配，fieldNumber.name ，fieldNumber.fieldNumber.number
                for (IDataEntityProperty relProp: relProps ){
                    // 过滤掉基础资料关联中的基础字段
                    String propNum = relProp.getName();
                    // Technical and structural properties are skipped: empty names, id, masterid,
                    // multilanguagetext, names ending in "_id", entries, multi-basedata and
                    // properties without a column.
                    if( HRStringUtils.isEmpty(propNum) || HRStringUtils.equals("id", propNum) || HRStringUtils.equals("masterid", propNum) || HRStringUtils.equals("multilanguagetext", propNum)
                            || propNum.endsWith("_id") || relProp instanceof EntryProp || relProp instanceof MulBasedataProp || HRStringUtils.isEmpty(relProp.getAlias())){
                        continue;
                    }
                    // 判断当前基础资料有无基础资料
                    if (relProp instanceof BasedataProp){
                        // Captions are the parent caption followed directly by the child caption.
                        // Org with sub-basedata Parent gives "[OrgParent]" for token
                        // "$org.parent.id$".
                        String relCaption = treeNodeText + relProp.getDisplayName().toString();
                        String number = relFieldPrefix + propNum + ".id";
                        fieldsMap.put("$"+ number +"$", "[" + relCaption + "]");
                        // A second level is only added for attributes selected on the reference,
                        // so the tree does not grow through every linked basedata.
                        if (StringUtils.isNotEmpty(bdRelAttrStr)){
                            // 获取已经关联基础资料下的子基础资料
                            Set<String> selectedRelPaths = Arrays.stream(bdRelAttrStr.split(",")).map(
                                    item ->{
                                        // Selected paths longer than two segments are cut to two,
                                        // because only one more level is expanded here. "a.b.c"
                                        // becomes "a.b".
                                        String[] split = item.split("\\.");
                                        if (split.length>2){
                                            return split[0] + "." + split[1];
                                        }
                                        return item;
                                    }).collect(Collectors.toSet());
                            // Second-level properties are matched as "subfield.property" against
                            // the trimmed selection.
                            List<IDataEntityProperty> subRelProps = ((BasedataProp) relProp).getComplexType().getProperties();
                            for (IDataEntityProperty subRelProp: subRelProps){
                                // Nested basedata again end in ".id", while plain properties use
                                // their name. A missing caption falls back to the localized label
                                // for id.
                                if (selectedRelPaths.contains(propNum + "." + subRelProp.getName())){
                                    if (subRelProp instanceof BasedataProp){
                                        String subNumber = relFieldPrefix + propNum + "." + subRelProp.getName() + ".id";
                                        LocaleString displayName = subRelProp.getDisplayName();
                                        if (ObjectUtils.isEmpty(displayName)) {
                                            displayName = new LocaleString(ResManager.loadKDString("内码", HiesCommonRes.TemplateFieldConfPlugin_2.resId(), "hrmp-hies-common"));
                                        }
                                        fieldsMap.put("$"+ subNumber +"$", "[" + relCaption + displayName + "]");
                                    }else{
                                        String subNumber = relFieldPrefix + propNum + "." + subRelProp.getName();
                                        LocaleString displayName = subRelProp.getDisplayName();
                                        if (ObjectUtils.isEmpty(displayName)) {
                                            displayName = new LocaleString(ResManager.loadKDString("内码", HiesCommonRes.TemplateFieldConfPlugin_2.resId(), "hrmp-hies-common"));
                                        }
                                        fieldsMap.put("$"+ subNumber +"$", "[" + relCaption + displayName + "]");
                                    }
                                }
                            }
                        }
                    }else {
                        // Plain sub-properties such as number give tokens like "$org.number$" with
                        // caption "[OrgCode]".
                        String number = relFieldPrefix + propNum;
                        fieldsMap.put("$"+ number +"$", "[" + treeNodeText + relProp.getDisplayName().toString() + "]");
                    }
                }
            }
            // The field's own token is written last. For basedata that is the ".id" path, for
            // other fields the plain or entry-prefixed path.
            fieldsMap.put("$"+fieldPath+"$", "[" + treeNodeText + "]");
        }
        return fieldsMap;
    }

    /**
     * 英文环境显示分录
     */
    public static void setEn_usEntry(IFormView view,String... keys) {
        // Each key must name a Label control on the view, or the assignment throws
        // ClassCastException.
        for (String key:keys){
            // The text is set to the literal "Entry" whatever the label held before.
            Label label = view.getControl(key);
            label.setText("Entry");
        }
    }


    /**
     * Serializes with fastjson's default settings, e.g. to log a parameter object in one line.
     */
    public static String getLogStr(Object object){
        return JSONObject.toJSONString(object);
    }

    /**
     * 交换map里面 key1,key2的位置
     */
    public static <K,V> void swapPositions(LinkedHashMap<K, V> originalMap, K key1, K key2) {
        // Nothing changes unless both keys are present. Passing the same key twice leaves the
        // order unchanged.
        if (!originalMap.containsKey(key1) || !originalMap.containsKey(key2)) {
            return;
        }
        // Create a new LinkedHashMap to preserve order
        LinkedHashMap<K, V> newMap = new LinkedHashMap<>();

        // Iterate over entries of the original map
        for (Map.Entry<K, V> entry : originalMap.entrySet()) {
            // Only the positions swap; each key keeps its own value. {a=1, b=2, c=3} with a and c
            // becomes {c=3, b=2, a=1}.
            K currentKey = entry.getKey();

            if (currentKey.equals(key1)) {
                // Insert key2 in place of key1
                newMap.put(key2, originalMap.get(key2));
            } else if (currentKey.equals(key2)) {
                // Insert key1 in place of key2
                newMap.put(key1, originalMap.get(key1));
            } else {
                // Put other keys as they are
                newMap.put(currentKey, entry.getValue());
            }
        }

        // Clear original map and copy entries from newMap back to originalMap
        originalMap.clear();
        // The caller's map is refilled in place, so anyone holding a reference to it sees the new
        // order.
        originalMap.putAll(newMap);
    }

    /**
     * 复制对象，并为对象及其分录行重新生成id
     *
     * @param fromObj from对象
     * @param toObj to对象
     */
    public static void copyWithPkid(DynamicObject fromObj,DynamicObject toObj){
        // Properties are copied first; the new ids are written after so the copy does not
        // overwrite them.
        HRDynamicObjectUtils.copy(fromObj, toObj, true);
        // The root gets a fresh id so the copy is stored as a new record rather than the source's.
        toObj.set("id", ID.genLongId());

        String name  = fromObj.getDataEntityType().getName();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(name);
        // Entity types are read from metadata by the source object's type name, so toObj is
        // expected to have the same structure.
        dataEntityType.getAllEntities().forEach((key,val)->{
            // Every entity of type EntryType is looked up as a collection on the root object by
            // its key, and each of its rows gets a new id. The main entity itself is not an
            // EntryType and is skipped.
            if(val instanceof EntryType){
                DynamicObjectCollection newEntryDys = toObj.getDynamicObjectCollection(key);
                for (int i = 0; i < newEntryDys.size(); i++) {
                    DynamicObject newEntry = newEntryDys.get(i);
                    newEntry.set("id",ID.genLongId());
                }
            }

        });
    }
}
