// Stand-in for the host platform: dispatches a job: its task class runs on its own thread; queryTask reports status and data.
package kd.bos.servicehelper.schedule;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextThreadBinder;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleServiceHelper {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private static final Map<String, Thread> THREADS = new ConcurrentHashMap<>();

    /** Starts the job's task and returns the task id; a failing task ends FAILED with its message as "error". */
    public static String dispatch(JobInfo job) {
        String taskId = UUID.randomUUID().toString();
        TaskInfo info = new TaskInfo(taskId, job.getId());
        TASKS.put(taskId, info);
        RequestContext context = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContextThreadBinder.bind(context);
            try {
                AbstractTask task = (AbstractTask) Class.forName(job.getTaskClassname()).getDeclaredConstructor().newInstance();
                task.setTaskInfo(info);
                task.execute(context, job.getParams());
                info.setStatus(TaskInfo.COMPLETED);
            } catch (Throwable e) {
                info.putData(Collections.singletonMap("error", String.valueOf(e.getMessage() != null ? e.getMessage() : e)));
                info.setStatus(TaskInfo.FAILED);
            }
        }, "task-" + taskId);
        thread.setDaemon(true);
        THREADS.put(taskId, thread);
        thread.start();
        return taskId;
    }

    public static TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }

    /** Waits up to the given time for the task's thread to end. */
    public static void await(String taskId, long millis) throws InterruptedException {
        Thread thread = THREADS.get(taskId);
        if (thread != null) {
            thread.join(millis);
        }
    }
}
