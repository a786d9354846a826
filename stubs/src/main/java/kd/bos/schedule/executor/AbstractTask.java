// Stand-in for the host platform: base of a job's task class: run with the dispatcher's request context and the job's parameters.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private TaskInfo taskInfo;

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    /** Hands data (for example a download URL) to whoever queries the task. */
    public void feedbackCustomdata(Map<String, Object> data) {
        taskInfo.putData(data);
    }
}
