/*
 * Holds queue-size options "1000" and "2000" as strings, exposed through the SDK annotation.
 */
package kd.hr.hies.common.constant;

import kd.sdk.annotation.SdkPublic;

@SdkPublic(scriptName = "自定义队列数")
public interface CusQueueSizeConst {
    String ONE_THOUSAND = "1000";
    String TWO_THOUSAND = "2000";
}
