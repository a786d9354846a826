/*
 * Builds the query filters that decide which base-data records a user may pick in an F7 or import
 * into a form, and resolves the application and organization ids those permission checks need.
 * getF7QfilterForTplDownload and getF7BdQFilter combine an always-true base condition with
 * enable/status, current-version, init-data, data-rule, main-org, use-org, position and admin-org
 * conditions. getDefaultQFilterForImpt builds a lighter list that applies no user data rules.
 * Rules and permitted orgs come from remote platform services keyed by the current user in
 * RequestContext, so every permission call needs a request context. App ids are resolved through
 * getBizAppIdPkid, which falls back from permission metadata to form metadata and then to app
 * records.
 */
package kd.hr.hies.common.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterBuilderParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.ext.hr.entity.property.AdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulAdminOrgFieldProp;
import kd.bos.ext.hr.entity.property.MulPositionFieldProp;
import kd.bos.ext.hr.entity.property.PositionFieldProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 数据状态权限相关
 */
public class PermissionUtil {

    private static final Log log = LogFactory.getLog(PermissionUtil.class);

    /**
     * Returns the F7 filters for one field, consulting qfilterCacheMap under the key entityName +
     * '_' + prop name first. The base, permission and configured-condition filters are built only
     * when that lookup yields an empty list. Only on that build path are the elapsed milliseconds
     * of getF7BdQFilter appended to performance as ":getF7BdQFilter()=<ms>".
     */
    public static QFilter[] getF7QfilterForTplDownload(
            String entityName,
            String bdEntityName,
            IDataEntityProperty prop,
            String entityRightAppPkId,
            HasPermOrgResult hasPermOrg,
            Map<String, List<QFilter>> qfilterCacheMap,
            String logKey,
            StringBuilder performance) {

        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(bdEntityName);
        List<QFilter> qFilterList = new ArrayList<>(3);
        List<QFilter> localCachedQfilter = HIESUtil.getLocalF7QfilterCached(entityName + '_' + prop.getName(), qFilterList, qfilterCacheMap);
        if (CollectionUtils.isEmpty(localCachedQfilter)) {
            // The constant 1 = 1 condition keeps the list non-empty even when both later filters
            // come back null or empty.
            qFilterList.add(new QFilter("1", "=", 1));
            long start = System.currentTimeMillis();
            QFilter f7BdAuthQFilter = getF7BdQFilter(entityName, entityRightAppPkId, prop, hasPermOrg, bdMainProp);
            performance.append(":getF7BdQFilter()=").append(System.currentTimeMillis() - start);
            if (!ObjectUtils.isEmpty(f7BdAuthQFilter)) {
                qFilterList.add(f7BdAuthQFilter);
            }
            QFilter f7BdCondQFilter = getF7BdCondQFilter(entityName, prop);
            if (!ObjectUtils.isEmpty(f7BdCondQFilter)) {
                qFilterList.add(f7BdCondQFilter);
            }
        }
        // The lookup is repeated with the same key and the list just built, and the list it
        // returns is what gets converted and logged.
        qFilterList = HIESUtil.getLocalF7QfilterCached(entityName + '_' + prop.getName(), qFilterList, qfilterCacheMap);
        QFilter[] qFilters = qFilterList.toArray(new QFilter[0]);
        LogUtil.printQfilters(qFilters, "getBaseDataFromDB_before_BeforeQueryRefBdEvent_" + logKey + "_filter");
        return qFilters;
    }

    /**
     * 获取引入模板基础过滤条件
     */
    public static List<QFilter> getDefaultQFilterForImpt(String entityName, IDataEntityProperty prop, String basedataEntityId, boolean isAllowDisableData) {

        // Returns independent conditions for the caller to combine. Unlike getF7BdQFilter, no user
        // data rule or org permission is applied here.
        List<QFilter> qFilters = new LinkedList<>();
        if (HisModelUtil.isHisModelEntity(basedataEntityId)) {
            // History-model entities contribute only their current-version rows.
            qFilters.add(new QFilter("iscurrentversion", "=", "1"));
        }
        Map<String, Object> bdMainProp = MethodUtil.getBdMainProp(basedataEntityId);
        String enableProp = (String) bdMainProp.getOrDefault("enable", null);
        String statusProp = (String) bdMainProp.get("status");
        if (StringUtils.isNotEmpty(enableProp)) {
            // Example: with enableProp "enable" and isAllowDisableData true, the condition becomes
            // enable = "1" or enable = "0", so enabled and disabled rows both pass. With false,
            // only enabled rows pass.
            QFilter enableFilter = new QFilter(enableProp, "=", "1");
            if (isAllowDisableData) {
                enableFilter.or(new QFilter(enableProp, "=", "0"));
            }
            qFilters.add(enableFilter);
        }
        if (StringUtils.isNotEmpty(statusProp)) {
            // When the entity declares a status property, only rows whose status is "C" pass.
            qFilters.add(new QFilter(statusProp, "=", "C"));
        }

        // hasInitstatus counts only an initstatus property that has a non-blank alias, so entities
        // without such a mapped property never get this condition.
        if (hasInitstatus(basedataEntityId)) {
            qFilters.add(new QFilter("initstatus", "=", "2"));
        }
        // Adds the filter configured on the field's own metadata; a null or empty result adds
        // nothing.
        QFilter f7BdCondQFilter = getF7BdCondQFilter(entityName, prop);
        if (!org.apache.commons.lang3.ObjectUtils.isEmpty(f7BdCondQFilter)) {
            qFilters.add(f7BdCondQFilter);
        }
        // 人员类属性需要进行状态判断
        if (HRPersonUtil.isHRPersonEntity(basedataEntityId)) {
            List<QFilter> personF7Qfilter = HRPersonUtil.getHRPersonF7Qfilter(basedataEntityId);
            qFilters.addAll(personF7Qfilter);
        }
        // Position fields and admin-org fields each get their helper's base filter; a null from
        // the helper adds nothing.
        if (prop instanceof PositionFieldProp || prop instanceof MulPositionFieldProp) {
            QFilter posFilter = HRPositionUtil.getBaseFilter(prop);
            if (posFilter != null) {
                qFilters.add(posFilter);
            }
        }
        if (prop instanceof AdminOrgFieldProp || prop instanceof MulAdminOrgFieldProp) {
            QFilter adminOrgFilter = HRAdminOrgUtil.getBaseFilter(prop);
            if (adminOrgFilter != null) {
                qFilters.add(adminOrgFilter);
            }
        }
        LogUtil.printQfilters(qFilters.toArray(new QFilter[0]), "f7Query_getDefaultQFilter_" + basedataEntityId);

        return qFilters;
    }


    /**
     * 返回指定表单，指定功能的数据权限过滤条件
     *
     * @param permissionStatus 数据权限状态
     * @param entityFormId     表单ID
     * @param appId            应用ID
     * @return 数据权限表达式
     */
    public static BOSExpression getDataRuleScript(String permissionStatus, String entityFormId, String appId) {
        // 获取单据视图的数据权限
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRuleScript()_param,permissionStatus:{},entityFormId:{},appId:{}",
                new Object[]{permissionStatus, entityFormId, appId});
        // The service receives the current user id, the app, the form, the permission status and a
        // map holding the "hr_dataperm_caller_func" marker. Its result is cast to String and
        // wrapped in a BOSExpression.
        Map<String, String> permissionMap = Maps.newHashMapWithExpectedSize(1);
        // 标识导入时候，获取的的权限规则
        permissionMap.put("hr_dataperm_caller_func", "import");
        BOSExpression bosExpression = new BOSExpression((String) DispatchServiceHelper.invokeBOSService("bos",
                "PermissionService",
                "getDataRuleScript",
                new Object[]{RequestContext.get().getCurrUserId(), appId, entityFormId, permissionStatus, permissionMap}));
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRuleScript():entityFormId:{},permissionStatus:{},bosExpression:{}",
                new Object[]{entityFormId, permissionStatus, bosExpression.toString()});
        return bosExpression;
    }

    /**
     * Asks the HR permission service for the current user's data rule on one field (propKey) of
     * the form under permItemId, passing the import marker map. Callers in this class treat a null
     * result as no extra restriction.
     */
    public static QFilter getDataRuleForBdProp(String entityFormId, String appId, String propKey, String permItemId) {
        // 标识导入时候，获取的的权限规则
        Map<String, String> permissionMap = Maps.newHashMapWithExpectedSize(1);
        permissionMap.put("hr_dataperm_caller_func", "import");
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRuleForBdProp()_param,entityFormId:{},appId:{},propKey:{},permItemId:{}",
                new Object[]{entityFormId, appId, propKey, permItemId});
        QFilter qFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService",
                "getDataRuleForBdProp",
                new Object[]{RequestContext.get().getCurrUserId(), appId, entityFormId, propKey, permItemId, permissionMap});
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRuleForBdProp():propKey:{},qFilter:{}", propKey, qFilter);
        return qFilter;
    }

    /**
     * 获取数据规则，一般用与人员，基础资料相关校验
     *
     * @param f7EntityFormId    表单ID
     * @param appId             应用pkid
     * @param permItemId        单据权限项ID
     * @param prop              字段
     * @return 过滤条件
     */
    public static QFilter getDataRuleForBdProp(String f7EntityFormId, String appId, String permItemId, IDataEntityProperty prop) {
       // This overload takes permItemId before the property and forwards prop.getName() as
       // propKey. The call in getF7BdQFilter, which passes the item id third and the field last,
       // resolves to this overload.
       return getDataRuleForBdProp(f7EntityFormId, appId, prop.getName(), permItemId);
    }

    /**
     * 获取数据规则，不指定字段
     *
     * @param entityNumber    表单标识
     * @param permItemId      单据权限项ID
     * @param customParam     自定义参数键值对。可用于传入个性化参数，实现部分定制化的功能。
     *                        例如：将个性化的规则放入customParam中，底层根据customParam中的信息选择是否使能对应的个性化规则。
     * @return  过滤条件
     */
    public static QFilter getDataRule(String entityNumber, String permItemId, Map<String, Object> customParam) {
        // The app id is not a parameter here. It is derived from the entity through
        // getBizAppIdPkid, and customParam takes the place of the import marker map.
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRule()_param,entityNumber:{},permItemId:{},customParam:{}",
                new Object[]{entityNumber, permItemId, customParam});
        QFilter qFilter = (QFilter) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService",
                "getDataRule",
                new Object[]{RequestContext.get().getCurrUserId(), getBizAppIdPkid(entityNumber), entityNumber, permItemId, customParam});
        log.info(PermissionUtil.class.getSimpleName() + "_getDataRule():qFilter:{}", qFilter);
        return qFilter;
    }

    /**
     * Narrows a base-data F7 to records usable by organizations the user may act for. The org
     * field is the field's own org property, or else the entity's main org. Returns null when
     * neither is set, or when the field being filtered is that org field itself.
     */
    private static QFilter getF7UseOrgCtrl(String entityId, String appId, String baseEntityId, IDataEntityProperty field, List<Long> entityHasPermOrgIds) {
        String useOrgFieldKey = ((IBasedataField) field).getOrgProp();
        if (HRStringUtils.isBlank(useOrgFieldKey)) {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityId);
            useOrgFieldKey = entityType.getMainOrg();
        }
        if (!HRStringUtils.isEmpty(useOrgFieldKey) && !field.getName().equals(useOrgFieldKey)) {

            log.info(PermissionUtil.class.getSimpleName() + "_getF7UseOrgCtrl()_param,entityId:{},appId:{},baseEntityId:{},field:{}",
                    new Object[]{entityId, appId, baseEntityId, field});

            // Permitted org ids are combined with the data rule on the org field. The bos_org ids
            // matching both are then read, and try-with-resources closes the DataSet after
            // reading.
            QFilter qFilter = getMainOrgQfilter(entityHasPermOrgIds);
            LogUtil.printQfilters(new QFilter[]{qFilter}, "getF7UseOrgCtrl_getMainOrgQfilter" + baseEntityId + "_filter");
            QFilter dataRuleForBdProp = getDataRuleForBdProp(entityId, appId, useOrgFieldKey, "47150e89000000ac");
            if (dataRuleForBdProp != null) {
                qFilter.and(dataRuleForBdProp);
            }
            List<Long> orgID = new LinkedList<>();
            // 过滤后得到组织
            try (DataSet dataSet = new HRBaseServiceHelper("bos_org").queryDataSet(PermissionUtil.class.getSimpleName() + "_getF7UseOrgCtrl", "id", new QFilter[]{qFilter})) {
                while (dataSet.hasNext()) {
                    orgID.add(dataSet.next().getLong(0));
                }
            }
            // 根据组织过滤后的F7
            QFilter baseDataQFilter = getBaseDataQFilter(baseEntityId, orgID, true);
            LogUtil.printQfilters(new QFilter[]{baseDataQFilter}, "getF7UseOrgCtrl_getF7UseOrgCtrl" + baseEntityId + "_filter");
            return baseDataQFilter;
        } else {
            return null;
        }
    }


    /**
     * 获取空间主业务单元
     *
     * @param mainOrg      空间主业务单元字段
     * @param appid        应用Id
     * @param entityNumber 实际业务实体
     * @param mainFormId   空间页面
     * @return 有权限的组织ID，-2L 表示全部组织，-1L 表示无权限组织
     */

    public static List<Long> getPermMainBU(String mainOrg, String appid, String entityNumber, String mainFormId) {
        // Result convention: [-2] when mainOrg is blank or the user has all-org permission. [-1]
        // when the permission result has a null or empty org list. Otherwise the list from the
        // permission result itself is returned. The singleton lists are immutable, so callers must
        // not add to them.
        log.info("_getPermMainBU()_param,mainOrg:{},appid:{},entityNumber:{},mianFormId:{}",
                new Object[]{mainOrg, appid, entityNumber, mainFormId});
        List<Long> permBU = new LinkedList<>();
        if (HRStringUtils.isBlank(mainOrg)) {
            log.info("_getPermMainBU() mainOrg is empty,entityNumber:{}", entityNumber);
            permBU = Collections.singletonList(-2L);
        } else {
            // isMainEntity is true only when entityNumber equals mainFormId. Example: entityNumber
            // "x", mainFormId "x" and a non-empty appid use that app's id; if mainFormId differs,
            // the id is derived from the entity.
            String appId = getPermAppIdPkid(appid, entityNumber, entityNumber.equals(mainFormId));
            String orgViewType = PermCommonUtil.getPermOrgViewScheme(entityNumber);
            log.info("_getPermOrg(),orgViewType:{},appId:{},entityNumber:{}", new Object[]{orgViewType, appId, entityNumber});
            HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), orgViewType, appId, entityNumber, "47150e89000000ac");
            log.info("_getPermOrg(),hasAllOrgPerm:{},hasPermOrgs.size:{},entityNumber:{}", new Object[]{result.hasAllOrgPerm(), result.getHasPermOrgs() == null ? 0 : result.getHasPermOrgs().size(), entityNumber});
            if (result.hasAllOrgPerm()) {
                log.info("_getPermMainBU() hasAllOrgPerm,entityNumber:{}", entityNumber);
                permBU = Collections.singletonList(-2L);
            } else {
                permBU = (Objects.isNull(result.getHasPermOrgs()) || result.getHasPermOrgs().size() == 0)
                        ? Collections.singletonList(-1L) : (result.getHasPermOrgs());
            }
        }
        log.info("_getPermMainBU(),permBU:{}", permBU);
        return permBU;

    }


    /**
     * 获取F7过滤的组织（1）
     */
    public static QFilter getBaseDataQFilter(String baseDataEntityNumber, Long useOrgId) {
        // Delegates to the platform IBaseDataService getBaseDataFilter for a single use org and
        // casts the result.
        return (QFilter) DispatchServiceHelper.invokeBOSService("bos",
                "IBaseDataService",
                "getBaseDataFilter",
                new Object[]{baseDataEntityNumber, useOrgId});
    }

    /**
     * 获取F7过滤的组织（多个组织）
     */


    public static QFilter getBaseDataQFilter(String baseDataEntityNumber, List<Long> orgID, boolean isRemoveDup) {
        // Multi-org overload of the same service call; isRemoveDup is forwarded unchanged.
        return (QFilter) DispatchServiceHelper.invokeBOSService("bos",
                "IBaseDataService",
                "getBaseDataFilter",
                new Object[]{baseDataEntityNumber, orgID, isRemoveDup});
    }

    /**
     * 获取指定表单字段设置权限的规则
     *
     * @param appId         应用ID
     * @param entityFormId  表单标识
     * @return  规则内的字段清单
     */
    public static Set<String> getFieldControlRules(String appId,String entityFormId){
        // Returns the union of fields the current user cannot read and cannot write, with
        // duplicates collapsed. Example: read-forbidden {a, b} and write-forbidden {b, c} give {a,
        // b, c}. Returns null, not an empty set, when the service returns null or no rule dtos.
        FieldControlRules fieldControlRules = (FieldControlRules) DispatchServiceHelper.invokeBOSService("bos",
                "PermissionService",
                "getFieldControlRules",
                new Object[]{RequestContext.get().getCurrUserId(), appId,entityFormId});
        if (fieldControlRules!=null && fieldControlRules.getFieldControlRuleDtos().size()>0){
            List<FieldControlRuleDto> fieldControlRuleDtos = fieldControlRules.getFieldControlRuleDtos();
            Set<String> nonFieldPermSet = Sets.newHashSetWithExpectedSize(fieldControlRuleDtos.size());
            fieldControlRuleDtos.forEach(fieldControlRuleDto->{
                FieldControlRule fieldControlRule = fieldControlRuleDto.getFieldControlRule();
                nonFieldPermSet.addAll(fieldControlRule.getCanNotReadFields());
                nonFieldPermSet.addAll(fieldControlRule.getCanNotWriteFields());
            });
            return nonFieldPermSet;
        }
        return null;
    }

    /**
     * Returns null, meaning no restriction, in three cases: the entity is not under base-data
     * control, it has no main org, or the user has all-org permission. Otherwise it builds main
     * org "in" the permitted org ids. An empty permitted list still yields a filter.
     */
    public static QFilter getPermMainBUQFilter(String entityNumber) {
        Boolean isBaseDataCtrl = BaseDataServiceHelper.checkBaseDataCtrl(entityNumber);
        if (!isBaseDataCtrl) {
            return null;
        }
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
        if (HRStringUtils.isBlank(entityType.getMainOrg())) {
            return null;
        }

        String appId = getBizAppIdPkid(entityNumber);
        String orgViewType = PermCommonUtil.getPermOrgViewScheme(entityNumber);
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), orgViewType, appId, entityNumber, "47150e89000000ac");
        if (result.hasAllOrgPerm()){
            return null;
        }
        return new QFilter(entityType.getMainOrg(), "in", result.getHasPermOrgs());
    }

    public static String getDataDimensionField(String entityNumber) {
        // Reads the runtime metadata of the entity's root entity; returns null when no permission
        // dimension is configured.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        PermissionDimension permissionDimension = entityMetadata.getRootEntity().getPermissionDimension();
        if (Objects.nonNull(permissionDimension)) {
            return permissionDimension.getDataDimensionField();
        }
        return null;
    }

    /**
     * Turns the filter condition configured on the field's metadata into a QFilter built against
     * the referenced entity. That entity is the bill entity for RefBillProp and the base entity
     * otherwise, so any other property type fails the cast. Returns null when there is no
     * condition or its filter is empty.
     */
    public static QFilter getF7BdCondQFilter(String entityName, IDataEntityProperty prop) {

        FilterCondition filterCondition = EntityMetadataCache.getBaseDataFieldFilterMeta(entityName, prop.getName());
        if (!org.apache.commons.lang3.ObjectUtils.isEmpty(filterCondition) && !org.apache.commons.lang3.ObjectUtils.isEmpty(filterCondition.getFilter())) {
            String baseEntityId;
            // 单据引用字段时实体id取所引用的单据实体
            if (prop instanceof RefBillProp) {
                baseEntityId = (((RefBillProp) prop).getBillEntityId());
            } else {
                baseEntityId = ((IBasedataField) prop).getBaseEntityId();
            }
            FilterBuilderParameter filterBuilderParameter = new FilterBuilderParameter(EntityMetadataCache.getDataEntityType(baseEntityId), filterCondition);
            // Base-data ids inside the condition are parsed while the filter is built.
            filterBuilderParameter.setNeedParseBaseDataIds(true);
            FilterBuilder filterBuilder = new FilterBuilder(filterBuilderParameter);
            filterBuilder.buildFilter();
            QFilter filterConditionQFilter = filterBuilder.getQFilter();
            LogUtil.printQfilters(new QFilter[]{filterConditionQFilter}, "getF7BdCondQFilter_" + baseEntityId + "_filter");

            return filterConditionQFilter;
        } else {
            return null;
        }
    }

    /**
     * 基础资料类型字段静态数据
     *
     * @param entityId  当前表单
     * @param appId     空间应用
     * @param field     字段信息
     * @param hasPermOrg 组织权限
     * @param bdMainProp 基资料主特性
     * @return 过滤条件
     */
    public static QFilter getF7BdQFilter(String entityId, String appId, IDataEntityProperty field, HasPermOrgResult hasPermOrg, Map<String, Object> bdMainProp) {
        //默认条件基础资料
        QFilter filter = new QFilter("1", "=", 1);
        // Builds one combined filter by chaining and() onto a single QFilter object. It starts as
        // 1 = 1 and is replaced by the enable condition when the entity declares an enable
        // property.
        String enableProp = (String) bdMainProp.getOrDefault("enable", null);
        String statusProp = (String) bdMainProp.get("status");
        if (HRStringUtils.isNotEmpty(enableProp)) {
            filter = new QFilter(enableProp, "=", "1");
            IBasedataField basedataField = (IBasedataField) field;
            // When isShowUsed is false, disabled rows are accepted too; when true, only enabled
            // rows pass.
            if (!basedataField.isShowUsed()) {
                filter.or(new QFilter(enableProp, "=", "0"));
            }
        }
        if (HRStringUtils.isNotEmpty(statusProp)) {
            filter.and(new QFilter(statusProp, "=", "C"));
        }

        // The base entity is taken from the field's complex type name; it drives the version,
        // init-data, base-data control and logging steps.
        String baseEntityId = ((IBasedataField) field).getComplexType().getName();
        boolean hasHis = HisModelUtil.isHisModelEntity(baseEntityId);
        if (hasHis) {
            // 历史版本表单只取当前版本数据
            filter.and(new QFilter("iscurrentversion", "=", "1"));
        }
        // The init-data condition from MethodUtil is applied only when it is non-null.
        QFilter dataInitQFilter = MethodUtil.getDataInitQFilter(baseEntityId);
        if (dataInitQFilter != null) {
            filter.and(dataInitQFilter);
        }
        List<Long> entityHasPermOrgIds = hasPermOrg.getHasPermOrgs();
        // 得到组织内的所以值
        if (hasPermOrg.hasAllOrgPerm()) {
            entityHasPermOrgIds = getEntityHasPermOrgId(entityId);
        }
        String dataDimensionField = getDataDimensionField(entityId);
        // Ordinary fields get the user's data rule for the field. The main-org field, or a field
        // whose name equals the entity's data dimension field, is instead limited to the permitted
        // org ids through an "id in" filter. Example: if the dimension field is "org" and the
        // field is named "org", the else branch runs.
        if(!(field instanceof MainOrgProp) && !field.getName().equals(dataDimensionField)) {
            log.info("getF7BdQFilter_getDataRuleForBdPropp_baseEntityId:{}" ,baseEntityId);
            QFilter bdPermQfilter = getDataRuleForBdProp(entityId, appId, "47150e89000000ac", field);
            if (Objects.nonNull(bdPermQfilter)) {
                filter.and(bdPermQfilter);
            }
        } else {
            log.info("getF7BdQFilter_MainOrgProp_baseEntityId:{},field:{},dataDimensionField:{}",baseEntityId,field.getName(),dataDimensionField);
            // 过滤出表单有权限的主业务单元
            QFilter mainOrgQfilter = getMainOrgQfilter(entityHasPermOrgIds);
            filter.and(mainOrgQfilter);
        }

        // Use-org restriction applies only when the base entity is under base-data control;
        // getF7UseOrgCtrl may still return null.
        if (BaseDataServiceHelper.checkBaseDataCtrl(baseEntityId)) {
            log.info("getF7BdQFilter_checkBaseDataCtrl_baseEntityId:{}" ,baseEntityId);
            QFilter orgFilter = getF7UseOrgCtrl(entityId, appId, baseEntityId, field, entityHasPermOrgIds);
            if (Objects.nonNull(orgFilter)) {
                filter.and(orgFilter);
            }
        }
        if (field instanceof PositionFieldProp || field instanceof MulPositionFieldProp) {
            QFilter posFilter = HRPositionUtil.getBaseFilter(field);
            if (posFilter != null) {
                filter.and(posFilter);
            }
        }
        if (field instanceof AdminOrgFieldProp || field instanceof MulAdminOrgFieldProp) {
            QFilter adminOrgFilter = HRAdminOrgUtil.getBaseFilter(field);
            if (adminOrgFilter != null) {
                filter.and(adminOrgFilter);
            }
        }
        LogUtil.printQfilters(new QFilter[]{filter}, "getF7BdQFilter_" + baseEntityId + "_filter");
        return filter;
    }
    /**
     * 获取空间主业务单元区域区有权限组织
     *
     * @param orgIds 组织ID
     * @return QFilter
     */
    public static QFilter getMainOrgQfilter(List<Long> orgIds) {
        // Builds id "in" orgIds. Callers pass either the permitted org ids or all org ids of the
        // view, and the list is passed unchanged.
        return new QFilter("id", "in", orgIds);
    }

    /**
     * 获取表单组织视图下的全部组织
     *
     * @param entityId 表单标识
     * @return 组织ID
     */
    public static List<Long> getEntityHasPermOrgId(String entityId) {
        // Returns every org of the entity's org view scheme, whatever the current user's
        // permissions.
        String orgViewType = PermCommonUtil.getPermOrgViewScheme(entityId);
        return OrgUnitServiceHelper.getAllOrg(orgViewType);
    }

    public static String getPermAppIdPkid(String viewAppId, String entityNumber, boolean isMainEntity) {
        // A view app id is turned into the app info id only for the main entity and only when it
        // is non-empty. Every other case derives the id from the entity.
        if (isMainEntity && HRStringUtils.isNotEmpty(viewAppId)) {
            return AppMetadataCache.getAppInfo(viewAppId).getId();
        } else {
            return getBizAppIdPkid(entityNumber);
        }
    }
    public static HasPermOrgResult getEntityHasPermOrg(String entityId, String appId) {
        // Returns the current user's permitted orgs for the entity's org view, using the same
        // permission item id as the rest of this class.
        String orgViewType = PermCommonUtil.getPermOrgViewScheme(entityId);
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), orgViewType, appId, entityId, "47150e89000000ac");
    }

    /***
     *  权限获取appIdpkId
     */
    private static String getBizAppIdPkid(String entityNumber) {
        // Resolution order: the first published app in the permission dimension, then the app from
        // form metadata, then that app's masterid when set. Example: publishApps ["a1","a2"] loses
        // its brackets and quotes, becoming a1,a2, and "a1" is taken.
        String bizAppIdStr = "";
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Entity), MetaCategory.Entity);
        PermissionDimension permissionDimension = entityMetadata.getRootEntity().getPermissionDimension();
        if (Objects.nonNull(permissionDimension) && HRStringUtils.isNotEmpty(permissionDimension.getPublishApps())) {
            String appString = permissionDimension.getPublishApps().replace("[", "").replace("]", "").replace("\"", "");
            bizAppIdStr = appString.split(",")[0];
        }
        if(HRStringUtils.isEmpty(bizAppIdStr)) {
            bizAppIdStr = getAppIdByEntityNumber(entityNumber);
        }

        // Loads the app record from cache by the resolved id to read its masterid.
        DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp",
                "type,masterid", new QFilter[]{new QFilter("id", "=", bizAppIdStr)});

        // When no app record matches, the id from form metadata is returned without the masterid
        // substitution.
        if (Objects.isNull(appObj)) {
            log.warn("appId not find,entityNumber:{},bizAppIdStr：{}", entityNumber, bizAppIdStr);
            return getAppIdByEntityNumber(entityNumber);
        }
        String masterId = appObj.getString("masterid");
        // A non-empty masterid replaces the resolved id.
        if (HRStringUtils.isNotEmpty(masterId)) {
            bizAppIdStr = masterId;
        }
        return bizAppIdStr;
    }

    private static String getAppIdByEntityNumber(String entityNumber) {
        // Returns an empty string when no form metadata matches the number. When the form's
        // bizappid is empty, the app comes from the form's unit relation record instead.
        String bizAppIdStr = "";
        QFilter[] filterArray = new QFilter[]{new QFilter("number", "=", entityNumber)};
        DynamicObject formDynamic = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filterArray);
        if (Objects.nonNull(formDynamic)) {
            String formId = formDynamic.getString("id");
            bizAppIdStr = formDynamic.getString("bizappid");
            if (HRStringUtils.isEmpty(bizAppIdStr)) {
                bizAppIdStr = getAppIdByFormId(formId);
            }
        }
        return bizAppIdStr;
    }

    private static String getAppIdByFormId(String formId) {
        // Reads the bizapp of the unit relation row whose form equals formId.
        QFilter[] filters = new QFilter[] {new QFilter("form", "=", formId)};
        DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", filters);
        return unitRelForm.getString("bizapp");
    }


    private static boolean hasInitstatus(String basedataEntityId) {
        // True only when some property with a non-blank alias is named initstatus.
        MainEntityType mainType = MetadataServiceHelper.getDataEntityType(basedataEntityId);
        return mainType.getProperties().stream()
                .filter(field -> StringUtils.isNotBlank(field.getAlias()))
                .map(IMetadata::getName)
                .anyMatch(pro -> pro.equals("initstatus"));
    }

}
