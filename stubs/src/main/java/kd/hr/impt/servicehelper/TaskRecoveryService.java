// Stand-in for the host platform: the import and export engines' recoveryTask service: puts a task record (hies_taskinfo) back in the waiting queue.
package kd.hr.impt.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.Result;

/** Registered with DispatchServiceHelper as "kd.hr.impt.servicehelper/<app>/IImportService" or the export one. */
public class TaskRecoveryService {
    public Result recoveryTask(long taskId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hies_taskinfo");
        DynamicObject task = helper.loadSingle(taskId);
        Result result = new Result();
        if (task == null) {
            result.setMessage("task " + taskId + " not found");
            return result;
        }
        task.set("schedulestatus", "waiting");
        helper.saveOne(task);
        result.setSuccess(true);
        result.setData(task.getString("serialno"));
        return result;
    }
}
