/*
 * Service contract through which outside callers push named boolean switch flags into the local
 * registry.
 */
package kd.hr.hies.mservice.api;

import java.util.Map;

import kd.hr.hbp.common.mservice.HRMServiceResult;

public interface IHIESService {

    /**
     * 接收外部注册表数据并更新本地注册表
     *
     * @param registryMap 外部注册表数据
     * @return 处理结果
     */
    HRMServiceResult refreshSwitchRegistry(Map<String, Boolean> registryMap);


}
