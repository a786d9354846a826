/*
 * Keeps the import/export task record (entity hies_taskinfo) and its cache entries in step with
 * the life of a task. saveTaskParams turns the request parameter map into a new row, starting as
 * UNINITIATED, and returns its key. The update methods each build a TaskInfo holding the id plus
 * only the fields they change, then pass it to taskInfoService.doUpdate. Progress and cancellation
 * go through the "hies" app cache under paths from MethodUtil.getTaskCachePath(taskId, importType,
 * suffix), so reader and writer must pass the same importType. Recovery is handed off to import or
 * export services in another app.
 */
package kd.hr.hies.business;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hies.business.taskinfo.HIESDiaeTaskInfoService;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.dto.TaskInfo;
import kd.hr.hies.common.enu.EntityType;
import kd.hr.hies.common.enu.OprCategory;
import kd.hr.hies.common.enu.OprType;
import kd.hr.hies.common.enu.TaskResult;
import kd.hr.hies.common.enu.TaskState;
import kd.hr.hies.common.util.MethodUtil;

import org.apache.commons.collections4.MapUtils;

/**
 * @description 导入导出任务的业务接口
 */
public class TaskService {

    private static final Log logger = LogFactory.getLog(TaskService.class);
    private static final HIESDiaeTaskInfoService taskInfoService = new HIESDiaeTaskInfoService();

    @ExcludeFromJacocoGeneratedReport
    public static int getTaskProcess(String taskPkId, String importType) {
        IHRAppCache cache = HRAppCache.get("hies");
        // The "processing" entry is a map, and the percentage sits under its "progress" key.
        Map<String, Object> data = cache.get(MethodUtil.getTaskCachePath(taskPkId, importType, "processing"), Map.class);
        if (data == null) {
            // -1 means no progress is known, whether the cache entry is missing or has no
            // "progress" key.
            return -1;
        }
        // The stored value must be an Integer; any other numeric type fails the cast with
        // ClassCastException.
        Integer progress = (Integer) data.get("progress");
        if (progress == null) {
            return -1;
        }
        return progress;
    }

    @ExcludeFromJacocoGeneratedReport
    public static DynamicObject getSomeAttrsById(Long taskPkid){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_taskinfo");
        // Reads only the request parameters, the extra parameters and the retry count of one task
        // row.
        return helper.queryOriginalOne("reqparam,extparam,retrynum", taskPkid);
    }

    /**
     * 查询所有等待被执行的任务
     */
    @ExcludeFromJacocoGeneratedReport
    public static DynamicObjectCollection getAllWaitingTask(){
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_taskinfo");
        // Only rows whose schedulestatus is exactly "waiting" are returned;
        // updateTaskExceptionFinished sets "started", which takes a row out of this set.
        QFilter filter = new QFilter("schedulestatus", "=", "waiting");
        return helper.queryOriginalCollection("id,oprpage,oprtype,reqparam",new QFilter[]{filter});
    }


    /**
     * 取消执行任务
     */
    @ExcludeFromJacocoGeneratedReport
    public static boolean terminatorTask(String taskId, String importType){
        IHRAppCache cache = HRAppCache.get("hies");
        String status = cache.get(MethodUtil.getTaskCachePath(taskId, importType, "status"), String.class);
        // Cancelling is accepted only while the cached status is "run" or already "stop" (case
        // ignored). A missing entry (null) or any other status returns false and leaves the cache
        // as it was, and a repeated cancel returns true again.
        if (!"run".equalsIgnoreCase(status) && !"stop".equalsIgnoreCase(status)) {
            return false;
        }
        // Only the cache flag is changed here; the database row keeps its state.
        cache.put(MethodUtil.getTaskCachePath(taskId, importType, "status"), "stop");
        return true;
    }

    /**
     * 保存任务参数数据
     */
    public static long saveTaskParams(Map<String, Object> params){
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setAppid((String) params.get("appId"));
        taskInfo.setServiceAppId((String) params.get("ServiceAppId"));
        String oprtype = (String) params.get("oprtype");
        taskInfo.setEntitynum((String) params.get("oprFormId"));
        taskInfo.setOprtype(OprType.tranEnum(oprtype));

        String oprCategory = MapUtils.getString(params, "OprCategory");
        taskInfo.setOprcategory(OprCategory.tranEnum(oprCategory));

        String tplPkId = (String) params.get("tplpkid");
        // A blank tplpkid leaves usetpl null; a value that is not a number throws
        // NumberFormatException.
        taskInfo.setUsetpl(StringUtils.isBlank(tplPkId) ? null : Long.parseLong(tplPkId));

        String exportModule = MapUtils.getString(params, "exportModle");
        // The entity type is copied from the template only when exportModle is absent or "Tpl" and
        // a template id was given; otherwise it stays unset.
        if ((exportModule == null || "Tpl".equals(exportModule)) && StringUtils.isNotBlank(tplPkId)){
            DynamicObject tpl = TemplateConfService.load(tplPkId);
            taskInfo.setEntitytype(EntityType.tranEnum(tpl.getString("entitytype")));
        }

        taskInfo.setStatus(TaskState.UNINITIATED);
        taskInfo.setUploadfileurl((String) params.get("fileuploadid"));
        // userStartTime must be present as a Long of epoch milliseconds; a missing value fails on
        // unboxing with NullPointerException.
        taskInfo.setStime(new Date((Long) params.get("userStartTime")));
        taskInfo.setFilesize((Long) params.get("fileSize"));

        // The whole parameter map is serialized, including the keys already copied above, so
        // reqparam is a full snapshot that getAllWaitingTask and getSomeAttrsById read back.
        taskInfo.setReqparam(JSONObject.toJSONString(params));
        // The current request's trace id fills performancelog at first; updateTaskPerformance
        // overwrites it later.
        taskInfo.setPerformancelog(RequestContext.get().getTraceId());

        // Creator and modifier are the same current user and share one timestamp.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        taskInfo.setCreator(userId);
        taskInfo.setCreatetime(now);
        taskInfo.setModifier(userId);
        taskInfo.setModifytime(now);
        return taskInfoService.doInsert(taskInfo);
    }

    /**
     * 更新任务状态
     */
    public static void updateTaskAFOOTStatus(Long taskPkid){
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        // AFOOT follows the UNINITIATED state written by saveTaskParams.
        info.setStatus(TaskState.AFOOT);
        taskInfoService.doUpdate(info);
    }

    /**
     * 更新任务调度状态
     */
    @ExcludeFromJacocoGeneratedReport
    public static void updateTaskScheduleStatus(Long taskPkid, String scheduleStatus){
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setSchedulestatus(scheduleStatus);
        taskInfoService.doUpdate(info);
    }

    /**
     * 更新任务重试的时间和次数
     */
    @ExcludeFromJacocoGeneratedReport
    public static void updateTaskRetryInfo(Long taskPkid, int currentRetryTimes){
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        // The retry time is the server's current time; currentRetryTimes is stored as given, so
        // the caller keeps the count.
        info.setLastretrytime(new Date());
        info.setRetrynum(currentRetryTimes);
        taskInfoService.doUpdate(info);
    }

    /**
     * 任务异常完成
     */
    @ExcludeFromJacocoGeneratedReport
    public static void updateTaskExceptionFinished(Long taskPkid, int currentRetryTimes, String reason){
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setLastretrytime(new Date());
        info.setRetrynum(currentRetryTimes);
        // Setting "started" together with TERMINATED and FAIL records a final failure, and
        // getAllWaitingTask no longer selects the row.
        info.setSchedulestatus("started");
        info.setStatus(TaskState.TERMINATED);
        info.setResult(TaskResult.FAIL);
        info.setIntreason(reason);
        taskInfoService.doUpdate(info);
    }

    @ExcludeFromJacocoGeneratedReport
    public static void updateTaskPerformance(Long taskPkid, String performance){
        TaskInfo info = new TaskInfo();
        info.setId(taskPkid);
        info.setModifytime(new Date());
        info.setPerformancelog(performance);
        taskInfoService.doUpdate(info);
    }

    /**
     *  恢复导入接口
     */
    @ExcludeFromJacocoGeneratedReport
    public static Result invokeImportRecoveryTaskService(String routeAppId, long id){
        // Remote call to IImportService.recoveryTask in the app named by routeAppId, passing the
        // task id; a reply that is not a Result fails the cast.
        return (Result) DispatchServiceHelper.invokeService(
                "kd.hr.impt.servicehelper", routeAppId,
                "IImportService", "recoveryTask", new Object[]{id});
    }

    /**
     *  恢复导出接口
     */
    @ExcludeFromJacocoGeneratedReport
    public static Result invokeExportRecoveryTaskService(String routeAppId, long id){
        // Same as the import path, but routed to IExportService in the export service helper.
        return (Result) DispatchServiceHelper.invokeService(
                "kd.hr.expt.servicehelper", routeAppId,
                "IExportService", "recoveryTask", new Object[]{id});
    }
}
