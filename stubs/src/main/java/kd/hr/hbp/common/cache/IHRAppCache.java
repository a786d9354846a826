// Stand-in for the host platform: the cache of one application.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    /** The value under key read as type, or null when the key is missing. */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
