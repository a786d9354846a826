// Stand-in for the host platform: a shared key/value cache of texts with counters.
package kd.bos.cache;

public interface DistributeSessionlessCache {
    Object get(String key);

    void put(String key, String value);

    /** Adds one to the number stored as text under key (missing counts as 0) and returns the new value. */
    long inc(String key);
}
