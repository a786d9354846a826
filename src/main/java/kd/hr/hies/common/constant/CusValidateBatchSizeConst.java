/*
 * Holds batch-size options as fraction strings "1/2" and "2/3", which must be parsed before any
 * arithmetic.
 */
package kd.hr.hies.common.constant;

import kd.sdk.annotation.SdkPublic;

/**
 * 自定义校验器常量
 */
@SdkPublic(scriptName = "自定义校验器批次数据大小")
public interface CusValidateBatchSizeConst {
    String ONE_PER_2 = "1/2";
    String TOW_PER_3 = "2/3";
}
