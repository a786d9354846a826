/*
 * Popup that runs template generation as a background schedule job and shows a progress bar until
 * the job ends. afterBindData starts the bar and dispatches a real-time job, built from the
 * "taskClass" and "taskParam" custom parameters. The returned task id is kept in the page cache so
 * later progress callbacks can find it. Each onProgress tick queries the task and advances a
 * simulated percentage. When the task ends, complete either downloads the produced file and
 * closes, or shows the task's error message.
 */
package kd.hr.hies.formplugin;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.EventObject;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 下载模板，页面弹出。
 */
public final class TplDownLoadProgressEdit extends HRDataBaseEdit implements ProgresssListener {

    private static final Log log = LogFactory.getLog(TplDownLoadProgressEdit.class);

    /**
     * 事件监听。
     * @param e 入参
     */
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.addProgressListener(this);
    }

    /**
     * 加载数据。
     * @param e 入参
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The bar is started before the job is dispatched, so progress ticks begin right away.
        // Until the task id is cached, those ticks do nothing.
        this.startBar();
        this.startJob();
    }

    /**
     * 进度条监听。
     * @param e 入参
     */
    @Override
    public void onProgress(ProgressEvent e) {
        // Without a cached task id, such as before startJob finishes, the tick changes nothing.
        String taskId = this.getTaskId();
        if(!StringUtils.isBlank(taskId)){
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            // Once the task has ended, complete sets the final progress and stops the bar.
            if (taskInfo.isTaskEnd()) {
                this.complete(taskInfo, e);
            }else{
                String progress = this.getPageCache().get("progress");
                // The displayed value is synthetic, not the job's own progress. The first tick
                // shows 5 and stores 10, and each later tick adds 5. Stored values are capped at
                // 99, so a tick that would reach 100 from 95 stores 99. The bar then stays at 99
                // until the task ends.
                e.setProgress(progress == null ? 5 : Integer.parseInt(progress));
                int nextProgress = e.getProgress() + 5;
                if(nextProgress >= 100){
                    nextProgress = 99;
                }
                this.getPageCache().put("progress", String.valueOf(nextProgress));
            }
        }
    }

    private void startJob(){
        JobInfo jobinfo = new JobInfo();
        jobinfo.setAppId("hies");
        jobinfo.setJobType(JobType.REALTIME);
        jobinfo.setRunByUserId(RequestContext.get().getCurrUserId());
        LocaleString name = new LocaleString();
        name.setLocaleValue(ResManager.loadKDString("模板下载", "TplDownLoadProgressEdit_0",
                "hrmp-hies-common", new Object[0]));
        jobinfo.setlName(name);
        // Each download gets a new random job id, so repeated downloads never share a job.
        jobinfo.setId(UUID.randomUUID().toString());
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String taskClass = (String) formShowParameter.getCustomParam("taskClass");

        jobinfo.setTaskClassname(taskClass);
        Object taskParam = this.getView().getFormShowParameter().getCustomParam("taskParam");
        // "taskParam" must be a JSON object string; its entries become the job parameters.
        Map<String, Object> params = JSONObject.parseObject((String) taskParam, new TypeReference<Map<String, Object>>() {}, new Feature[0]);
        // The current request context is serialized into the parameters so the task class can
        // restore the user's context when it runs.
        params.put("requestContext", SerializationUtils.toJsonString(RequestContext.get()));
        jobinfo.setParams(params);
        jobinfo.setRunByLang(Lang.get());
        // Dispatch returns the task id. It is kept in the page cache because onProgress runs in
        // later requests, and a field on this plugin would not carry it between them.
        String taskId = ScheduleServiceHelper.dispatch(jobinfo);
        this.setTaskId(taskId);
    }

    private void startBar() {
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.start();
    }

    private void stopBar() {
        ProgressBar bar = this.getView().getControl("progressbarap");
        bar.stop();
    }

    private void complete(TaskInfo taskInfo, ProgressEvent e){
        // The finished task's data is JSON holding either "downloadUrl" or "error".
        Map<String, Object> map = JSONObject.parseObject(taskInfo.getData(), new TypeReference<Map<String, Object>>(){}, new Feature[0]);
        String downloadUrl = (String)map.get("downloadUrl");
        // A non-empty URL triggers the browser download and closes the popup. Without one, the
        // popup stays open and shows the error text.
        if(HRStringUtils.isNotEmpty(downloadUrl)){
            this.getView().download(downloadUrl);
            this.getView().close();
        }else{
            String error = (String)map.get("error");
            this.getView().showErrorNotification(error);
        }
        // Forces the bar to 100 before stopping it, in either outcome.
        e.setProgress(100);
        this.stopBar();
    }

    private String getTaskId(){
        // Page-cache key shared by setTaskId and getTaskId.
        return this.getPageCache().get("tpl_taskid");
    }

    private void setTaskId(String taskId){
        this.getPageCache().put("tpl_taskid", taskId);
    }

}
