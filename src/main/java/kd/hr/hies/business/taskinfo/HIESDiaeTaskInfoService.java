/*
 * Persists workflow task records in the hies_taskinfo entity and opens the list of those records.
 * doInsert gives each new task a daily serial number from genSerialNo and fills the operation
 * page, business field and app from the app and entity ids. It then copies every non-null TaskInfo
 * property onto a fresh data object through mapTranDyn and saves it. doUpdate copies the same way,
 * but when the id is absent it looks up the primary key by taskid. Serial numbers live in a
 * distributed cache keyed per account, guarded by a per-instance read/write lock and a distributed
 * lock for the daily reset.
 */
package kd.hr.hies.business.taskinfo;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRAssert;
import kd.hr.hbp.common.util.time.CostTimeHelper;
import kd.hr.hies.business.HiesRedisKey;
import kd.hr.hies.common.bo.MetaMenuBO;
import kd.hr.hies.common.constant.DiaeConst;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.util.MetaMenuUtil;

import org.apache.commons.beanutils.BeanMap;

/**
 * 工作流持久化任务服务
 */
public class HIESDiaeTaskInfoService implements IHIESDiaeTaskInfoService {
    private static final Log LOGGER = LogFactory.getLog(HIESDiaeTaskInfoService.class);


    /**
     * Both insert and update build their empty data objects from this hies_taskinfo helper.
     */
    private final HRBaseServiceHelper dbService = HRBaseServiceHelper.create("hies_taskinfo");

    /**
     * This cache is shared across nodes, so the serial counter is per account rather than per JVM.
     */
    private static final DistributeSessionlessCache REDIS_CACHE = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    /**
     * Guards the check-then-reset of the serial counter within this instance: the normal increment
     * runs under the read lock, and the daily reset runs under the write lock.
     */
    private final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();

    private final ReentrantReadWriteLock.ReadLock readLock = cacheLock.readLock();

    private final ReentrantReadWriteLock.WriteLock writeLock = cacheLock.writeLock();

    private final String taskNoRedisKey = HiesRedisKey.TASK_NUMBER.getValue();

    private final String taskNoRedisLockKey = HiesRedisKey.TASK_NUMBER_LOCK.getValue();

    private static MainEntityType entityType = MetadataServiceHelper.getDataEntityType("hies_taskinfo");

    @Override
    public boolean doUpdate(TaskInfo taskInfo) {
        HRAssert.notNull(taskInfo, "param[taskInfo] cannot be empty");

        CostTimeHelper costTimeHelper = CostTimeHelper.create();

        Long pkId = taskInfo.getId();

        //createForUpdate
        DynamicObject dynamicObject = dbService.generateEmptyDynamicObject();

        // Only non-null properties are copied, so a set id on the DTO becomes the primary key of
        // the object passed to update.
        BeanMap beanMap = new BeanMap(taskInfo);
        mapTranDyn(dynamicObject, beanMap);

        //若主键为null，则需要根据taskid组装主键
        if (pkId == null) {
            // With no id, the row is found by taskid, and getFid fails the call when no row
            // matches.
            String taskId = taskInfo.getTaskid();

            HRAssert.notBlank(taskId, "paramObject[taskInfo] field[taskid] must be not empty");

            // Set explicitly because mapTranDyn skips the null id.
            dynamicObject.set("id", getFid(taskId));
        }

        SaveServiceHelper.update(dynamicObject);

        costTimeHelper.logCost("HIESDiaeTaskInfoService#doUpdate");

        // Always returns true, so failures show up only as exceptions from the asserts or the
        // save.
        return true;
    }

    @Override
    public long doInsert(TaskInfo taskInfo) {

        CostTimeHelper costTimeHelper = CostTimeHelper.create();

        // The serial number is assigned before the copy so that it reaches the saved record.
        taskInfo.setSerialno(genSerialNo());

        DynamicObject dynamicObject = dbService.generateEmptyDynamicObject();
        String entityId = taskInfo.getEntitynum();
        LOGGER.info("entityId:{} appId:{} serviceAppId:{}", entityId, taskInfo.getAppid(), taskInfo.getServiceAppId());
        // Page info is derived only when an entity number is given. With an appId it comes from
        // MetaMenuUtil; without one, a MetaMenuBO holding just the form id and service app id is
        // serialized to JSON.
        if (StringUtils.isNotBlank(entityId)) {
            String appId = taskInfo.getAppid();
            if (StringUtils.isNotBlank(appId)) {

                dynamicObject.set("oprpage", MetaMenuUtil.warpOprPageInfo(appId, entityId, taskInfo.getServiceAppId()));

                String businessField = MetaMenuUtil.getBusinessField(appId);
                if (StringUtils.isNotBlank(businessField)) {
                    dynamicObject.set("businessfield", businessField);
                } else {
                    LOGGER.warn("page appId:{} businessfield is null", appId);
                }
                dynamicObject.set("app", MetaMenuUtil.getAppId(appId));
            } else {
                MetaMenuBO metaMenuBO = new MetaMenuBO();
                metaMenuBO.setFormId(entityId);
                metaMenuBO.setServiceAppId(taskInfo.getServiceAppId());
                dynamicObject.set("oprpage", SerializationUtils.toJsonString(metaMenuBO));
                LOGGER.warn("page entityId:{} appId is null", entityId);
            }
            //置空不需要的
            taskInfo.setAppid(null);
            // Cleared so that mapTranDyn, which skips nulls, does not copy these two properties
            // onto the record.
            taskInfo.setServiceAppId(null);
        }
        BeanMap beanMap = new BeanMap(taskInfo);
        mapTranDyn(dynamicObject, beanMap);

        DynamicObject dynObj = (DynamicObject) dbService.saveOne(dynamicObject);

        costTimeHelper.logCost("HIESDiaeTaskInfoService#doInsert");

        // Returns the primary key read from the object that saveOne hands back.
        return (Long) dynObj.get("id");
    }

    /**
     * 获取流水号
     * 格式: yyyyMMdd+00001
     *
     * @return String 流水号
     */
    @ExcludeFromJacocoGeneratedReport
    private String genSerialNo() {
        // This floor for today is the date digits followed by five zeros; any stored value below
        // it belongs to an earlier day.
        String todayStartNumber = DateUtils.dateToString(new Date(), DatePattern.YYYY_MM_DD_PURE).concat(DiaeConst.baseStartNo);
        try {
            readLock.lock();
            String redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
            // Digit strings of equal length compare lexicographically in numeric order. If the key
            // holds the previous day's prefix followed by 00042, today's floor compares greater
            // and the counter is reset.
            if (redisVal == null || todayStartNumber.compareTo(redisVal) > 0) {
                try {
                    // A read lock cannot be upgraded, so it is released before the write lock is
                    // taken. The value is then read again because another thread may have reset it
                    // in the gap.
                    readLock.unlock();
                    writeLock.lock();
                    redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
                    if (redisVal == null || todayStartNumber.compareTo(redisVal) > 0) {
                        // The distributed lock serializes the reset itself across nodes, and the
                        // value is read once more under it, since another node may have reset it.
                        try (DLock lock = DLock.create(getCacheKey(taskNoRedisLockKey))) {
                            lock.lock();
                            redisVal = (String) REDIS_CACHE.get(getCacheKey(taskNoRedisKey));
                            if (redisVal == null || todayStartNumber.compareTo(redisVal) > 0) {
                                REDIS_CACHE.put(getCacheKey(taskNoRedisKey), todayStartNumber);
                            }
                        }
                    }
                    // After a reset, the first increment yields today's prefix followed by 00001.
                    return String.valueOf(REDIS_CACHE.inc(getCacheKey(taskNoRedisKey)));
                } finally {
                    // The read lock is taken again before the write lock is dropped, a downgrade
                    // that keeps the outer finally's unlock balanced.
                    readLock.lock();
                    writeLock.unlock();
                }
            }
            // Fast path: the counter is already on today's date, so it is only incremented.
            return String.valueOf(REDIS_CACHE.inc(getCacheKey(taskNoRedisKey)));
        } finally {
            readLock.unlock();
        }
    }

    /**
     * 属性复制Dyn，使用完全属性copy，跳过class属性和空值
     *
     * @param targetDyn    数据实体
     * @param sourceBeanMap DTO
     */
    private static void mapTranDyn(DynamicObject targetDyn, BeanMap sourceBeanMap) {
        // 参数校验
        HRAssert.notNull(targetDyn, "param[targetDyn] cannot be empty");

        HRAssert.notNull(sourceBeanMap, "param[sourceBeanMap] cannot be empty");

        // BeanMap exposes every readable property, including the class property, which is skipped.
        for (Object item : sourceBeanMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;

            if ("class".equals(entry.getKey())) {
                continue;
            }
            Object value = entry.getValue();
            // Keys are used unchanged as field names, so each non-null DTO property must match a
            // field of the entity.
            if (value != null) {
                targetDyn.set(String.valueOf(entry.getKey()), value);
            }
        }
    }

    /**
     * 根据taskid获取id
     *
     * @param taskId 唯一taskid
     * @return 主表id值
     */
    @ExcludeFromJacocoGeneratedReport
    private Long getFid(String taskId) {
        DynamicObject resultDyn = dbService.queryOriginalOne("id", new QFilter[]{new QFilter("taskid", "=", taskId)});

        HRAssert.notNull(resultDyn, String.format("query result is null, please check param[taskid=%s] is correct", taskId));
        return resultDyn.getLong("id");
    }

    @Override
    public void showHistory(IFormView view, String oprType, String oprFormId) {
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setBillFormId("hies_taskinfo");
        showParameter.setFormId("bos_list");
        showParameter.setLookUp(false);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("oprtype", oprType);
        showParameter.setCustomParam("isHyperlink4Oprtype", Boolean.FALSE);
        // The caller view's custom params are copied after oprtype and isHyperlink4Oprtype, so
        // same-named caller values replace those two. checkRightAppId and oprFormId are set
        // afterwards and always win.
        showParameter.getCustomParams().putAll(view.getFormShowParameter().getCustomParams());
        showParameter.setCustomParam("checkRightAppId", "15NPDX/GJFOO");
        showParameter.setCustomParam("oprFormId", oprFormId);
        view.showForm(showParameter);
    }

    private static String getCacheKey(final String key) {
        // Prefixes the key with the current account id so that each account keeps its own counter.
        return CacheKeyUtil.getAcctId() + "_hies_" + key;
    }
}
