/*
 * Wraps HisModelServiceHelper to check whether a base-data entity inherits the history model
 * template, and whether its model type is the no-interruption, no-overlap kind.
 */
package kd.hr.hies.common.util;

import kd.hr.hbp.common.constants.history.EntityInheritTypeEnum;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * description: 历史模型相关工具类
 *
 */
public class HisModelUtil {
    /**
     * 判断是否历史模型实体
     *
     * @param basedataEntityId 基础资料实体ID
     * @return true/false
     */
    public static boolean isHisModelEntity(String basedataEntityId) {
        return HisModelServiceHelper.isInheritHisModelTemplate(basedataEntityId);
    }

    /**
     * 判断是否有序历史模型实体
     *
     * @param basedataEntityId 基础资料实体ID
     * @return true/false
     */
    public static boolean isSequenceHisModelEntity(String basedataEntityId) {
        // The enum's type code is on the left of equals, so a null model type gives false rather
        // than an exception.
        String entityType = HisModelServiceHelper.queryEntityModelType(basedataEntityId).getType();
        return EntityInheritTypeEnum.NO_INTERRUPTION_NO_OVERLAP.getType().equals(entityType);
    }
}
