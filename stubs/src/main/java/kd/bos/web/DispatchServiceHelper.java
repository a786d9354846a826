// Stand-in for the host platform: calls a platform service by name, through a map of service objects in this process.
package kd.bos.web;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.mservice.attachment.AttachmentServiceImpl;
import kd.bos.mservice.attachment.IAttachmentService;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = Map.of(
            IAttachmentService.class.getSimpleName(), new AttachmentServiceImpl());

    /** Calls the public method of that name and argument count on the named service. */
    public static Object invokeBOSService(String serviceName, String methodName, Object... args) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new IllegalArgumentException("no service " + serviceName);
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(service, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalArgumentException("no method " + serviceName + "." + methodName);
    }
}
