/*
 * Declares the four operation codes an import template may use; updateandnew is a single token,
 * not two codes.
 */
package kd.hr.hies.common.constant;

import kd.sdk.annotation.SdkPublic;

@SdkPublic(scriptName = "模板操作类型")
public interface OpTypeConstant {
    /**
     * 新增
     */
    String NEW = "new";
    /**
     * 更新
     */
    String UPDATE = "update";
    /**
     * 删除
     */
    String DELETE = "delete";
    /**
     * 更新或增加
     */
    String UPDATE_AND_NEW = "updateandnew";
}
