/*
 * Holds selectable thread counts "2" and "3" as strings, exposed through the SDK annotation.
 */
package kd.hr.hies.common.constant;

import kd.sdk.annotation.SdkPublic;

/**
 * 自定义校验器常量
 */
@SdkPublic(scriptName = "自定义校验器最大线程数")
public interface CusQueryMaxThreadConst {
    String TOW = "2";
    String Three = "3";
}
