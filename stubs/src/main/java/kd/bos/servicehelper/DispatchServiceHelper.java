// Stand-in for the host platform: calls a service by app, name and method: the service classes are registered by name.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        kd.bos.permission.service.PermissionServices.load();
    }

    /** Registers the object that serves a name ("bos/PermissionService", or "factory/app/IService"). */
    public static void register(String name, Object service) {
        SERVICES.put(name, service);
    }

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        return invoke(appId + "/" + serviceName, methodName, args);
    }

    public static Object invokeService(String factoryName, String appId, String serviceName, String methodName,
            Object... args) {
        return invoke(factoryName + "/" + appId + "/" + serviceName, methodName, args);
    }

    private static Object invoke(String name, String methodName, Object[] args) {
        Object service = SERVICES.get(name);
        if (service == null) {
            throw new IllegalStateException("no service " + name);
        }
        Object[] values = args == null ? new Object[0] : args;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == values.length) {
                try {
                    return m.invoke(service, values);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                            : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("no method " + methodName + " on service " + name);
    }
}
