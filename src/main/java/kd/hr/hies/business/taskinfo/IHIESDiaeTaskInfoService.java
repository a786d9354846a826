/*
 * Contract for persisting workflow task records: insert returns the new primary key, update saves
 * an existing record, and showHistory opens their list.
 */
package kd.hr.hies.business.taskinfo;

import kd.bos.form.IFormView;
import kd.hr.hies.common.dto.TaskInfo;

/**
 * 工作流 持久化任务服务
 */
public interface IHIESDiaeTaskInfoService {


    /**
     * 业务数据持久化
     *
     * @param dto 业务数据
     * @return 是否成功
     */
    boolean doUpdate(TaskInfo dto);

    /**
     * 插入任务信息
     *
     * @param taskInfo dto
     * @return 主键
     */
    long doInsert(TaskInfo taskInfo);


    /**
     * Opens the task history list for the given operation type and form from the caller's view.
     */
    void showHistory(IFormView view, String oprType, String oprFormId);
}
