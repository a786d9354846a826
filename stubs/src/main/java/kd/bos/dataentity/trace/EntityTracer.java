// Stand-in for the host platform: opens trace spans; this host has no tracing back end, so spans are not real-time.
package kd.bos.dataentity.trace;

public class EntityTracer {
    public static EntityTraceSpan create(String type, String method, EntityTraceHint hint) {
        return new EntityTraceSpan(type + "." + method);
    }
}
