// Stand-in for the host platform: binds a request context to the calling thread.
package kd.bos.context;

public class RequestContextThreadBinder {
    public static void bind(RequestContext ctx) {
        RequestContext.set(ctx);
    }
}
