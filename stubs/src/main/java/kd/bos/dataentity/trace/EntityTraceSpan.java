// Stand-in for the host platform: a trace span that keeps its tags in memory until closed.
package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

public class EntityTraceSpan implements AutoCloseable {
    private final String name;
    private final Map<String, Object> tags = new LinkedHashMap<>();
    private RuntimeException exception;

    EntityTraceSpan(String name) {
        this.name = name;
    }

    public boolean isRealtime() {
        return false;
    }

    public void addTag(String key, String value) {
        tags.put(key, value);
    }

    public void addLocaleTag(String key, Object value) {
        tags.put(key, value);
    }

    public void fireEvent(Object event) {
    }

    /** Records the exception on the span; the caller rethrows it. */
    public void throwException(RuntimeException e) {
        this.exception = e;
    }

    public void close() {
        tags.clear();
    }

    @Override
    public String toString() {
        return name + (exception == null ? "" : " failed: " + exception);
    }
}
