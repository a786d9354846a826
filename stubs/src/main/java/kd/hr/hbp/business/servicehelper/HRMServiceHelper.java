// Stand-in for the host platform: calls an HR micro-service by app and name, served from the same registry as DispatchServiceHelper.
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        return DispatchServiceHelper.invokeBOSService(appId, serviceName, methodName, args);
    }
}
