// Stand-in for the host platform: a dispatched task: its status and the data it fed back (as JSON).
package kd.bos.schedule.api;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class TaskInfo {
    public static final String RUNNING = "RUNNING";
    public static final String COMPLETED = "COMPLETED";
    public static final String FAILED = "FAILED";

    private final String id;
    private final String jobId;
    private volatile String status = RUNNING;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public TaskInfo(String id, String jobId) {
        this.id = id;
        this.jobId = jobId;
    }

    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isTaskEnd() {
        return COMPLETED.equals(status) || FAILED.equals(status);
    }

    public synchronized String getData() {
        return JSON.toJSONString(data);
    }

    public synchronized void putData(Map<String, Object> values) {
        data.putAll(values);
    }
}
